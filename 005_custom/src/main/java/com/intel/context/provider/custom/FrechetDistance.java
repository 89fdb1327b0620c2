package com.intel.context.provider.custom;

import android.location.Location;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Class that implements the algorithm for sub-sequence or partial Frechet distance. Given an incomplete route
 * with initial coordinates A,...,F and a comprehensive list of coordinates of the routes R, the distance 
 * returned is the minimum distance between route R and an incomplete path A,...,F
 * 
 * This implementation uses dynamic programming to compute the partial Frechet distance in time O(nm) (total voluntary worst case),
 * and time O(n) (expected average case), where n and m are the number of points in each of the two curves.
 */
final class FrechetDistance {
	private static Logger logger = Logger.getLogger("com.intel.labs.FrechetDistance");
	private ArrayList<ArrayList<Double>> dpTable; //dynamic programming table, where each entry (i,j) represents the distance between the two previous paths A, ..., Ai and R1, ..., Rj
	private ArrayList<Double> rowDistances = new ArrayList<Double>();
	private ArrayList<Double> colDistances = new ArrayList<Double>();
	private boolean initialized;
	private RouteShape routeShape;
	private int startIndex, endIndex;
	private double distance;
	
	/**
	 * Default constructor
	 */
	public FrechetDistance() {
		this.routeShape = new RouteShape();
		this.initialized = false;
		this.startIndex = -1;
		this.endIndex = -1;
 	}

	/**
	 * Computes the partial Frechet distance between an incomplete route(partial trail of the current points traveled followed by the planned destination Z),
	 * and a known route.
	 * @param destPt
	 * @param R1
	 * @param R2
	 * @return
	 */
	public final double frechetDistance(Location destPt, LocationTrail R1, RouteShape R2) {
		// State persists between calls. The first call anchors the shape at the route point
		// nearest destPt, and later calls only extend it forward.
		this.distance =  Double.MAX_VALUE;
		if (R2.pointCount() == 0)
			return Double.MAX_VALUE;
		
		if(this.startIndex == -1) {
			this.startIndex = R2.nearestPointIndex(destPt);
			this.endIndex = this.startIndex;
			this.routeShape.clearPoints();
			this.routeShape.appendPoint(R2, this.startIndex);
		}
		else {
			final int nearestIdx = R2.nearestPointIndex(destPt);
			// extends the two routes to remove points in the route that are behind the position the user is travelling through and close by 
			if(nearestIdx > this.endIndex) {
					for (int i=this.endIndex + 1; i <= nearestIdx; ++i) {
						this.routeShape.appendPoint(R2, i);
					}
					this.endIndex = nearestIdx;
			}
		}

		if (initialized) {
			// Each extendColumn call appends one rowDistances entry, so this loop adds one column
			// per new shape point.
			for (int i = this.rowDistances.size(); i < this.routeShape.pointCount(); ++i) {
				this.distance = extendColumn(this.routeShape.getPoint(i), R1);
			}
			// Then one row is added for destPt, which also appends one colDistances entry.
			this.distance = extendRow(destPt, R1);
		}
		else {
			// At least a 2x2 table is needed. Until then the call returns MAX_VALUE and stays
			// uninitialized, so the next call tries again.
			if (this.routeShape.pointCount() >= 2 && R1.size() >= 2) {
				int rows = R1.size(), cols = this.routeShape.pointCount();
				// fill the dynamic programming table with -1, marking cells not computed yet
				this.dpTable = new ArrayList<ArrayList<Double>>();
				// Distances are never negative, so -1 reliably marks a cell as not yet computed.
				for (int i=0; i < rows; ++i) {
					this.dpTable.add(new ArrayList<Double>());
					for (int j=0; j < cols; ++j) {
						this.dpTable.get(i).add(-1.0);
					}
				}
				
				if (this.dpTable.get(0).get(0) == 0.0) {
					logger.info("ERROR: Could not allocate memory for the computation of Frechet distance\n");
					this.distance = Double.MAX_VALUE;
				}
				else {
					// Filled recursively from the bottom-right cell. Recursion depth grows with
					// rows plus columns.
					this.distance = computeCell(R1.size() - 1, this.routeShape.pointCount() - 1, R1, this.routeShape, R1.size(), this.routeShape.pointCount());
				}
				
				// The last row and last column are kept so later calls can extend the result
				// without the full table.
				for (int i=0; i < this.routeShape.pointCount(); ++i) {
					this.rowDistances.add(getCell(R1.size() - 1, i));
				}
				
				for (int i=0; i < R1.size(); ++i) {
					this.colDistances.add(getCell(i, this.routeShape.pointCount() - 1));
				}
				
				this.initialized = true;
			}
			else {
				return Double.MAX_VALUE;
			}
		}
		return this.distance;
	}

	/**
	 * Retrieves the computed distance between the paths at A, ..., Ai and R1, ..., Rj
	 * @param i
	 * @param j
	 * @return
	 */
	private double getCell(int i, int j) {
		return this.dpTable.get(i).get(j);
	}

	/**
	 * Compute the distance between the paths at A, ..., Ai and R1, ..., Rj
	 * @param i
	 * @param j
	 * @param R1
	 * @param R2
	 * @param dim1
	 * @param dim2
	 * @return
	 */
	private double computeCell(int i, int j, LocationTrail R1, RouteShape R2, int dim1, int dim2) {
		double temp;
		// Memoization: any value above -1 has already been computed.
		if ((temp = getCell(i, j)) > -1.0) {
			return temp;
		}
		// If a needed point is null, temp keeps -1 and the cell stays marked as not computed.
		if (i == 0 && j == 0) {
			if (R1.getPoint(i) != null && R2.getPoint(j) != null) 
				temp =  LocationTrail.distanceToPointKm(R1.getPoint(i), R2.getPoint(j));
		}
		else if (i > 0 && j == 0) {
			if (R1.getPoint(i) != null && R2.getPoint(0) != null) 
				temp = Math.max(computeCell(i-1, 0, R1, R2, R1.size(), R2.pointCount()), LocationTrail.distanceToPointKm(R1.getPoint(i), R2.getPoint(0)));
		}
		else if (i == 0 && j > 0) {
			if (R1.getPoint(0) != null && R2.getPoint(j) != null) 
				temp = Math.max(computeCell(0, j-1, R1, R2, R1.size(), R2.pointCount()), LocationTrail.distanceToPointKm(R1.getPoint(0), R2.getPoint(j)));
		}
		else if (i > 0 && j > 0) {
			// Discrete Frechet recurrence: the max of this pair's distance and the smallest of the
			// three predecessors. For example, predecessors 0.3, 0.5 and 0.4 with a current
			// distance of 0.2 give 0.3.
			if (R1.getPoint(i-1) != null && R1.getPoint(i) != null && R2.getPoint(j-1) != null && R2.getPoint(j) != null) 
				temp = Math.max(
						Math.min(
								Math.min(
										computeCell(i-1, j, R1, R2, R1.size(), R2.pointCount()), 
										computeCell(i-1, j-1, R1, R2, R1.size(), R2.pointCount())
										), 
										computeCell(i, j-1, R1, R2, R1.size(), R2.pointCount())
										), 
										LocationTrail.distanceToPointKm(R1.getPoint(i), R2.getPoint(j))
										);
		}
		this.dpTable.get(i).set(j, temp);
		return getCell(i, j);
	}
	
	/**
	 * Modify one step in the path along the points on route R2 and recompute the distance
	 * @param newPoint
	 * @param R1
	 * @return
	 */
	private double extendColumn(RouteShape.RoutePoint newPoint, LocationTrail R1) {
		int dim1 = this.routeShape.pointCount(), dim2 = R1.size();
		
		// A copy is needed because colDistances is rebuilt in place while the old column is still
		// being read.
		ArrayList<Double> prev_lastcol = new ArrayList<Double>();
		for (int i=0; i < this.colDistances.size(); ++i) {
			prev_lastcol.add(this.colDistances.get(i));
		}
		
		if (dim1 >= 2 && dim2 >= 2) {
			this.colDistances.clear();
			// The top cell of the new column depends only on the cell to its left.
			this.colDistances.add(Math.max(prev_lastcol.get(0), LocationTrail.distanceToPointKm(R1.getPoint(0), newPoint)));
			for (int i=1; i < prev_lastcol.size(); ++i) {
				double temp = 
						Math.min(
								Math.min(
										prev_lastcol.get(i-1),
								      	prev_lastcol.get(i)),
								      	this.colDistances.get(i-1));
				this.colDistances.add(Math.max(temp, LocationTrail.distanceToPointKm(R1.getPoint(i), newPoint)));

			}
			// The bottom cell of the new column also becomes the new last entry of the last row.
			this.rowDistances.add(this.colDistances.get(this.colDistances.size()-1));
			return this.colDistances.get(this.colDistances.size()-1);
		}
		else {
			return Double.MAX_VALUE;
		}
	}
	
	/**
	 * Extends the user's trail and recompute the distance to the route
	 * @param newPoint
	 * @param R1
	 * @return
	 */
	private double extendRow(Location newPoint, LocationTrail R1) {
		int dim1 = this.routeShape.pointCount(), dim2 = R1.size();

		ArrayList<Double> prev_lastrow = new ArrayList<Double>();
		for (int i=0; i < this.rowDistances.size(); ++i) {
			prev_lastrow.add(this.rowDistances.get(i));
		}

		if (dim1 >= 2 && dim2 >= 2) {
			this.rowDistances.clear();
			// The first cell of the new row depends only on the cell above it.
			this.rowDistances.add(Math.max(prev_lastrow.get(0), this.routeShape.getPoint(0).distanceKmTo(newPoint.getLatitude(), newPoint.getLongitude())));
			for (int i=1; i < dim1; ++i) {
				double temp = 
						Math.min(
								Math.min(
										prev_lastrow.get(i-1), 
										prev_lastrow.get(i)), 
										this.rowDistances.get(i-1));
				this.rowDistances.add(Math.max(temp, this.routeShape.getPoint(i).distanceKmTo(newPoint.getLatitude(), newPoint.getLongitude())));

			}
			// The last cell of the new row also becomes the new bottom entry of the last column.
			this.colDistances.add(this.rowDistances.get(dim1-1));
			return this.rowDistances.get(this.rowDistances.size()-1);
		}
		else {
			return Double.MAX_VALUE;
		}
	}
}
