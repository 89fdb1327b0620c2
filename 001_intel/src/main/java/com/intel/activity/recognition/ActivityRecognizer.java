/*
 * Turns a stream of three-axis accelerometer samples into activity events for one listener. Each
 * sample is scaled to g, written into a 512-sample circular window per axis, and compared with the
 * previous sample to detect motion. Every 100 samples the motion result decides whether a still
 * event is sent and the window restarted. Otherwise, when the sample count reaches a scheduled
 * point, the window is unrolled and passed to FeatureExtractor. The result is then classified by
 * energy thresholds, by ActivityRegression.actReg, or by a fixed decision tree, and a tree label
 * that differs from the previous one is held back until the next classification repeats it. All
 * window, motion and history state is kept in unsynchronized fields that each addSample call
 * updates in place.
 */
package com.intel.activity.recognition;

import com.intel.common.ActivityRegression;

public final class ActivityRecognizer
{
	/**
	 * Receives every event this recognizer reports; addSample calls it directly, so the callback
	 * runs inside addSample before it returns.
	 */
	private ActivityListener listener = null;

	/**
	 * Circular history of the scaled samples, one row of 512 per axis in x, y, z order; a sample
	 * goes to slot winIndex % FFTL, so the slot about to be overwritten holds the oldest sample of
	 * the current run.
	 */
	private double            accelData_window[][];
	/**
	 * Samples written since construction or since the last still reset; it picks the buffer slot
	 * and drives the classification schedule, and it is only ever reset to 0, never wrapped.
	 */
	private int               winIndex        = 0;
	/**
	 * Samples since construction and never reset, so it only gates the first motion comparison and
	 * the 522-sample check before classification results are used.
	 */
	private int               numSamples      = 0;
	// sample index at which the next classification runs
	private int               numSamps_to_get = 3 * 256;

	private FeatureExtractor  fe              = null;

	/**
	 * Window length in samples per axis; 512 equals the 4 * 128 row length of accelData_window, so
	 * the modulo indexing and rotateInto cover every slot.
	 */
	private static final int  FFTL            = 256 * 2;
	/**
	 * Scratch copy of the window unrolled into time order, oldest first, rebuilt for each
	 * classification.
	 */
	private double[][]        buff;
	/**
	 * Last decision-tree result: [0] holds the label after the walking-to-unknown remap and [1]
	 * holds the index of the leaf that produced it.
	 */
	private int               scan_hand[]     = new int[2];
	/**
	 * When true, the next classification that reaches the report step returns without calling the
	 * listener and clears the flag; it is set on a tree label change and on an invalid window.
	 */
	private boolean           new_activity    = false;
	/**
	 * Last class decided: -2 before any, -1 after a still reset, 0 after sedentary, 4 after a
	 * vehicle candidate, or else the tree label; each new tree result is compared with it to
	 * detect a change.
	 */
	private int               prev_activity   = -2;

	// motion check flags
	private boolean           motion          = false;
	/**
	 * Motion state of the previous completed 100-sample block; it starts true, so a motionless
	 * first block cannot reset the window by itself.
	 */
	private boolean           inmotion        = true;
	/**
	 * Previous sample in g, used for the sample-to-sample difference; the first sample ever is
	 * never compared because numSamples must exceed 1.
	 */
	private double            prev_ax         = 0;
	private double            prev_ay         = 0;
	private double            prev_az         = 0;
	/**
	 * Running total of motionless blocks, never reset; still is reported only when this total is a
	 * multiple of 5.
	 */
	private int               motion_cnt      = 0;

	/**
	 * Allocates the per-axis window and scratch buffers and keeps the listener for addSample to
	 * call; nothing is classified until samples arrive.
	 */
	public ActivityRecognizer(ActivityListener listener)
	{
		String activityNames[] = { "still", "walking",
				"biking", "running", "vehicle", "random", "unknown" };

		accelData_window = new double[3][4 * 128];

		fe = new FeatureExtractor(128 * 4, 100);


		// Scratch rows with the same length as the circular window, so rotateInto can fill each
		// one completely.
		buff = new double[3][FFTL];

		this.listener = listener;
	}
	
	/**
	 * Copies src into dst rotated left by amount, so dst[i] = src[(i + amount) % src.length];
	 * amount must be between 0 and src.length, and dst must be at least as long as src. For src
	 * {a, b, c, d} and amount 1, dst becomes {b, c, d, a}.
	 */
	private static void rotateInto(double[] src, int amount, double[] dst) 
	{
		// The tail from amount onward goes to the front of dst.
		System.arraycopy(src, amount, dst, 0, src.length - amount);
		// The head before amount is appended after it; with amount 0 this copies nothing, because
		// the first copy already moved the whole array.
		System.arraycopy(src, 0, dst, src.length - amount, amount);
	}
	
	// feeds one accelerometer sample (m/s^2) and reports recognized activities to the listener
	public final void addSample(float x, float y, float z)
	{
		// Dividing by 9.81 turns m/s^2 into g, the unit every threshold below assumes; for example
		// 9.81 m/s^2 becomes 1.0 and 0.2 m/s^2 becomes about 0.02.
		double ax = x / 9.81;
		double ay = y / 9.81;
		double az = z / 9.81;

		/******************************* motion check *************************************/
		accelData_window[0][winIndex % FFTL] = ax;
		// Each axis is stored at the current index before the increment, so afterwards winIndex
		// counts the samples written since the last reset.
		accelData_window[1][winIndex % FFTL] = ay;
		accelData_window[2][winIndex % FFTL] = az;

		winIndex++;
		numSamples++;

		// Skips the comparison for the very first sample, because prev_ax, prev_ay and prev_az
		// still hold their initial 0.
		if (numSamples > 1) // compare this with the previous value
		{
			double dif_x = Math.abs(prev_ax - ax);
			double dif_y = Math.abs(prev_ay - ay);
			double dif_z = Math.abs(prev_az - az);

			// Sum of the absolute per-axis changes in g. The test below flags motion if this sum
			// exceeds 0.03 or any single axis changed by more than 0.018; for example changes of
			// 0.01, 0.01 and 0.011 sum to 0.031 and count as motion, as does a change of 0.02 on x
			// alone.
			double dif = dif_x + dif_y + dif_z;

			/****************** Hysteresis check ********************/
			if ((dif > 0.03) || (dif_x > 0.018) || (dif_y > 0.018) 
					|| (dif_z > 0.018)) {
				// Once set, motion stays latched for the rest of the current 100-sample block and
				// is cleared only at the block boundary.
				motion = true; // over the threshold
			}
		}

		// The current sample is remembered before the block handling below, so the next call
		// compares against it even if this call returns early.
		prev_ax = ax;
		prev_ay = ay;
		prev_az = az;

		// Every 100 samples since the last reset a block closes. A block with any motion marks the
		// device as moving, and a motionless block resets the window only if the block before it
		// was motionless too.
		if ((winIndex % 100) == 0)
		{
			if (motion) {
				// Records the block as moving and starts the next block with no motion seen.
				inmotion = motion;
				motion = false;
			} else {
				// Counts this motionless block before deciding whether to report still.
				motion_cnt++;
				// Second motionless block in a row, so the device is treated as still.
				if (!inmotion) {
					// Because motion_cnt rises by one per motionless block, continuous stillness
					// reports still once every five blocks, that is every 500 samples.
					if (motion_cnt % 5 == 0) {
						listener.onActivity(new ActivityEvent(0, "still", null));
					}

					// With motion already false, both flags end false, so the next block must show
					// motion to leave the still state.
					motion = false;
					inmotion = motion;

					// Restarts the window: the next classification waits for winIndex to reach
					// 512, so it sees only samples written after this reset, and prev_activity -1
					// makes the next tree label count as a change.
					winIndex = 0;
					numSamps_to_get = 4 * 128;
					prev_activity = -1;
					// Returning skips classification for this sample; while stillness lasts this
					// reset repeats every 100 samples, so winIndex never passes 100 and no
					// classification can run.
					return;
				} else // no output
				{

					// First motionless block after movement: the device is only marked as not
					// moving, and a second such block is needed before a still report or a reset.
					inmotion = motion;
				}
			}
		}

		/******************************* motion check ends ********************************/

		// When enough samples were collected, compute the FFT
		if (winIndex == numSamps_to_get) {
			// Reached when winIndex equals the scheduled count, which is 768 for the first window
			// and 512 after a still reset. The next run is set 256 samples later, so consecutive
			// 512-sample windows overlap by half; later branches may push it further out.
			numSamps_to_get = winIndex + 2 * 128;
			// Nine time-domain features that are passed to computeSpectrum; they become vals[0] to
			// vals[8] of the tree input.
			double[] timedomainFeatures = new double[9];
			int NUM_AXES = 3;
			// Spectrum arrays, one pair per window, passed to computeSpectrum and then to
			// extractSpectralFeatures.
			double fftR[] = new double[FFTL];
			double fftI[] = new double[FFTL];

			// unroll the circular buffer so that the oldest sample comes first
			for (int k = 0; k < NUM_AXES; k=k+1) {
				// winIndex % FFTL is the slot the next sample will overwrite, so rotating by it
				// puts the oldest sample first. Every scheduled count is at least 512 after a
				// reset, so all 512 slots have been rewritten since then and the unrolled window
				// is in time order.
				rotateInto(accelData_window[k],winIndex%FFTL,buff[k]);
			}
			
			// extract features compute the FFT and feature extraction 
			boolean data_valid_flag = fe.computeSpectrum(buff, fftR, fftI, timedomainFeatures);
			// computeSpectrum has already run at this point; its results are used only once more
			// than 522 samples have arrived since construction.
			if (numSamples > 522) 
			{

				// An invalid window reports unknown (6) and sets new_activity, so the next tree
				// result is withheld even if it matches prev_activity; prev_activity itself stays
				// unchanged.
				if (data_valid_flag == false) {
					new_activity = true; // suppress the next classification report
					listener.onActivity(new ActivityEvent(6, "unknown", null));
					
				} else { // check sedentary and vehicle otherwise do class
							// regression
					double feat_fftbin[] = new double[87];

					// Fills 87 spectral features. Only entries 8 and 9 are tested directly here;
					// all 87 also go to actReg and become vals[9] to vals[95] of the tree input.
					fe.extractSpectralFeatures(fftR, fftI, feat_fftbin);

					// If either of the two features is below its floor, the window is reported as
					// type 0, sedentary. For example feature 8 at 0.0005 with feature 9 at 0.0001
					// fails the second floor and lands here.
					if (feat_fftbin[8] < 0.0003 || feat_fftbin[9] < 0.00015) 
					{
						listener.onActivity(new ActivityEvent(0, "sedentary", null));
						// This branch leaves new_activity untouched, so a pending suppression
						// still applies to the next tree result.
						prev_activity = 0;
						System.out.println("motion:"+feat_fftbin[8] +" , " + feat_fftbin[9]);
					} else if (feat_fftbin[8] < 0.0008 && feat_fftbin[9] < 0.0008) 
					{
						// check car vehicle or random
						boolean class_buff = ActivityRegression.actReg(feat_fftbin);

						// Reached when both features are at or above their floors but under
						// 0.0008, for example 0.0005 and 0.0006; a false actReg result is reported
						// as sedentary, the same as the low-energy case.
						if (class_buff == false) 
						{
							listener.onActivity(new ActivityEvent(0, "sedentary", null));
							prev_activity = 0;
						} else {
							// Vehicle is reported only when the previous decision was also
							// vehicle; a first positive result instead waits for the next window
							// to confirm it.
							if (prev_activity == 4)
								listener.onActivity(new ActivityEvent(4, "vehicle", null));
							else {
								// numSamps_to_get already holds winIndex + 256 from the top of
								// this block, so the vehicle candidate's confirming window starts
								// at winIndex + 512 and shares no samples with this one.
								numSamps_to_get = numSamps_to_get + 2 * 128;
							}
							// Setting prev_activity to 4 lets the next positive actReg result
							// report, and it also means a following tree label of 4 does not count
							// as a change.
							prev_activity = 4;
						}
						System.out.println("motion:"+feat_fftbin[8] +" , " + feat_fftbin[9]);
					} else { // running walking or biking
						System.out.println("motion:"+feat_fftbin[8] +" , " + feat_fftbin[9]);
						// Tree input of 96 values: vals[0] to vals[8] are the time-domain features
						// and vals[9] to vals[95] are feat_fftbin, so vals[k] for k of 9 or more
						// is feat_fftbin[k - 9]; the tree reads indices up to 47.
						double combined[] = new double[timedomainFeatures.length  + feat_fftbin.length ];
						
						// Alias of the scan_hand field, so writing through out updates the stored
						// tree result.
						int out[] = scan_hand;
						
						// Time-domain features go first and the 87 spectral ones after, which
						// fixes the index layout the tree reads.
						System.arraycopy(timedomainFeatures, 0, combined, 0, timedomainFeatures.length);
						System.arraycopy(feat_fftbin, 0, combined, timedomainFeatures.length, feat_fftbin.length);
						double vals[] = combined;
						// hand_out receives the tree label, which the switch below names as 1
						// walking, 2 biking, 3 running, 4 vehicle, 5 random; path receives the
						// leaf index, 0 to 143, and every leaf sets both.
						int hand_out = 0;
						// The root splits on vals[46] at 488.775015: at or below leads to leaves 0
						// to 126, above leads to leaves 127 to 143.
						int path=0;
						// Decision tree 
						if (vals[46] <= 488.775015) {
						    // The left side splits on vals[29] at 94: at or below covers leaves 0
						    // to 111, above covers leaves 112 to 126.
						    if (vals[29] <= 94.0) {
						        // vals[6] at 0.053625 separates leaves 0 to 46 from leaves 47 to
						        // 111.
						        if (vals[6] <= 0.053625) {
						            // Leaves 0 to 5 yield only the labels 1, 4 and 5.
						            if (vals[31] <= 0.231227) {
						                if (vals[15] <= 1.003674) {
						                    if (vals[37] <= 6.0) {
						                        if (vals[30] <= 0.080472) {
						                            // The path number goes only into scan_hand[1] and
						                            // does not affect which event is reported.
						                            hand_out = 5;
						                            path = 0;
						                        } else if (vals[23] <= 1.185141) {
						                            hand_out = 4;
						                            path = 1;
						                        } else {
						                            hand_out = 5;
						                            path = 2;
						                        }
						                    } else {
						                        hand_out = 5;
						                        path = 3;
						                    }
						                } else {
						                    if (vals[12] <= 0.057353) {
						                        hand_out = 4;
						                        path = 4;
						                    } else {
						                        hand_out = 1;
						                        path = 5;
						                    }
						                }
						            } else {
						                // vals[33] at 0.513139 separates leaves 6 to 10 from
						                // leaves 11 to 46.
						                if (vals[33] <= 0.513139) {
						                    if (vals[6] <= 0.03034) {
						                        if (vals[15] <= 1.000777) {
						                            hand_out = 5;
						                            path = 6;
						                        } else {
						                            hand_out = 4;
						                            path = 7;
						                        }
						                    } else {
						                        // vals[24] and vals[21] choose between biking (leaf
						                        // 8), walking (leaf 9) and random (leaf 10).
						                        if (vals[24] <= 4.517055) {
						                            if (vals[21] <= 0.920886) {
						                                hand_out = 2;
						                                path = 8;
						                            } else {
						                                hand_out = 1;
						                                path = 9;
						                            }
						                        } else {
						                            hand_out = 5;
						                            path = 10;
						                        }
						                    }
						                } else {
						                    // vals[24] at 5.836327 splits leaves 11 to 26 from
						                    // leaves 27 to 46.
						                    if (vals[24] <= 5.836327) {
						                        // vals[46] is tested again here, now against
						                        // 39.877693, within the range already limited to
						                        // 488.775015 or less at the root.
						                        if (vals[46] <= 39.877693) {
						                            if (vals[37] <= 13.0) {
						                                if (vals[15] <= 1.031876) {
						                                    if (vals[34] <= 0.459842) {
						                                        if (vals[21] <= 0.312841) {
						                                            if (vals[38] <= 2.994433) {
						                                                hand_out = 5;
						                                                path = 11;
						                                            } else {
						                                                if (vals[37] <= 4.0) {
						                                                    hand_out = 4;
						                                                    path = 12;
						                                                } else {
						                                                    hand_out = 5;
						                                                    path = 13;
						                                                }
						                                            }
						                                        } else {
						                                            hand_out = 4;
						                                            path = 14;
						                                        }
						                                    } else {
						                                        if (vals[30] <= 0.268433) {
						                                            hand_out = 5;
						                                            path = 15;
						                                        } else {
						                                            if (vals[25] <= 4.033253) {
						                                                hand_out = 4;
						                                                path = 16;
						                                            } else {
						                                                hand_out = 5;
						                                                path = 17;
						                                            }
						                                        }
						                                    }
						                                } else {
						                                    // vals[30] at 0.24434 picks running (leaf 18) or
						                                    // vehicle (leaf 19).
						                                    if (vals[30] <= 0.24434) {
						                                        hand_out = 3;
						                                        path = 18;
						                                    } else {
						                                        hand_out = 4;
						                                        path = 19;
						                                    }
						                                }
						                            } else {
						                                hand_out = 5;
						                                path = 20;
						                            }
						                        } else {
						                            // vals[21] above 5.716645 gives walking directly
						                            // (leaf 26).
						                            if (vals[21] <= 5.716645) {
						                                if (vals[47] <= 107.799067) {
						                                    hand_out = 4;
						                                    path = 21;
						                                } else {
						                                    if (vals[7] <= 2.386246) {
						                                        if (vals[35] <= 0.171693) {
						                                            if (vals[46] <= 161.990291) {
						                                                hand_out = 5;
						                                                path = 22;
						                                            } else {
						                                                hand_out = 4;
						                                                path = 23;
						                                            }
						                                        } else {
						                                            hand_out = 2;
						                                            path = 24;
						                                        }
						                                    } else {
						                                        hand_out = 5;
						                                        path = 25;
						                                    }
						                                }
						                            } else {
						                                hand_out = 1;
						                                path = 26;
						                            }
						                        }
						                    } else {
						                        // vals[15] at 1.034124: at or below leads to leaves
						                        // 27 to 42, above leads to leaves 43 to 46, which
						                        // give only running or walking.
						                        if (vals[15] <= 1.034124) {
						                            if (vals[40] <= 36.735507) {
						                                if (vals[28] <= 130.0) {
						                                    if (vals[30] <= 0.07025) {
						                                        hand_out = 5;
						                                        path = 27;
						                                    } else {
						                                        if (vals[21] <= 0.6483) {
						                                            if (vals[42] <= 12.430072) {
						                                                if (vals[15] <= 0.983355) {
						                                                    hand_out = 5;
						                                                    path = 28;
						                                                } else {
						                                                    if (vals[39] <= 2.587654) {
						                                                        if (vals[10] <= 2.0) {
						                                                            hand_out = 5;
						                                                            path = 29;
						                                                        } else {
						                                                            hand_out = 4;
						                                                            path = 30;
						                                                        }
						                                                    } else {
						                                                        if (vals[35] <= 0.18498) {
						                                                            if (vals[44] <= 6.283942) {
						                                                                hand_out = 3;
						                                                                path = 31;
						                                                            } else {
						                                                                hand_out = 5;
						                                                                path = 32;
						                                                            }
						                                                        } else {
						                                                            hand_out = 3;
						                                                            path = 33;
						                                                        }
						                                                    }
						                                                }
						                                            } else {
						                                                if (vals[44] <= 10.813937) {
						                                                    hand_out = 4;
						                                                    path = 34;
						                                                } else {
						                                                    if (vals[47] <= 125.782653) {
						                                                        if (vals[10] <= 11.0) {
						                                                            hand_out = 5;
						                                                            path = 35;
						                                                        } else {
						                                                            // Here vals[17] at 0.001763 decides between vehicle
						                                                            // (leaf 36) and random (leaf 37).
						                                                            if (vals[37] <= 1.0) {
						                                                                if (vals[17] <= 0.001763) {
						                                                                    hand_out = 4;
						                                                                    path = 36;
						                                                                } else {
						                                                                    hand_out = 5;
						                                                                    path = 37;
						                                                                }
						                                                            } else {
						                                                                hand_out = 4;
						                                                                path = 38;
						                                                            }
						                                                        }
						                                                    } else {
						                                                        hand_out = 5;
						                                                        path = 39;
						                                                    }
						                                                }
						                                            }
						                                        } else {
						                                            hand_out = 4;
						                                            path = 40;
						                                        }
						                                    }
						                                } else {
						                                    hand_out = 4;
						                                    path = 41;
						                                }
						                            } else {
						                                hand_out = 5;
						                                path = 42;
						                            }
						                        } else {
						                            // Example: vals[15] at 1.045 is above 1.040135 and
						                            // at or below 1.0472, and with vals[38] at 3.0 the
						                            // result is walking, leaf 44.
						                            if (vals[15] <= 1.040135) {
						                                hand_out = 3;
						                                path = 43;
						                            } else {
						                                if (vals[15] <= 1.0472) {
						                                    if (vals[38] <= 3.880916) {
						                                        hand_out = 1;
						                                        path = 44;
						                                    } else {
						                                        hand_out = 3;
						                                        path = 45;
						                                    }
						                                } else {
						                                    hand_out = 1;
						                                    path = 46;
						                                }
						                            }
						                        }
						                    }
						                }
						            }
						        } else {
						            // vals[37] at 3 splits leaves 47 to 69 from leaves 70 to 111.
						            if (vals[37] <= 3.0) {
						                if (vals[15] <= 0.9933) {
						                    if (vals[29] <= 22.0) {
						                        hand_out = 5;
						                        path = 47;
						                    } else {
						                        if (vals[24] <= 2.222559) {
						                            hand_out = 1;
						                            path = 48;
						                        } else {
						                            if (vals[28] <= 49.0) {
						                                if (vals[10] <= 8.0) {
						                                    hand_out = 5;
						                                    path = 49;
						                                } else {
						                                    if (vals[8] <= 1.32616) {
						                                        hand_out = 1;
						                                        path = 50;
						                                    } else {
						                                        if (vals[14] <= 25.105263) {
						                                            hand_out = 5;
						                                            path = 51;
						                                        } else {
						                                            hand_out = 1;
						                                            path = 52;
						                                        }
						                                    }
						                                }
						                            } else {
						                                if (vals[12] <= 0.076417) {
						                                    hand_out = 4;
						                                    path = 53;
						                                } else {
						                                    if (vals[30] <= 0.12005) {
						                                        hand_out = 5;
						                                        path = 54;
						                                    } else {
						                                        if (vals[9] <= 79.0) {
						                                            if (vals[24] <= 6.405156) {
						                                                if (vals[9] <= 43.0) {
						                                                    hand_out = 4;
						                                                    path = 55;
						                                                } else {
						                                                    if (vals[43] <= 46.255924) {
						                                                        hand_out = 4;
						                                                        path = 56;
						                                                    } else {
						                                                        hand_out = 5;
						                                                        path = 57;
						                                                    }
						                                                }
						                                            } else {
						                                                hand_out = 5;
						                                                path = 58;
						                                            }
						                                        } else {
						                                            hand_out = 5;
						                                            path = 59;
						                                        }
						                                    }
						                                }
						                            }
						                        }
						                    }
						                } else {
						                    // vals[38] at or below 2.421974 gives walking directly
						                    // (leaf 60).
						                    if (vals[38] <= 2.421974) {
						                        hand_out = 1;
						                        path = 60;
						                    } else {
						                        if (vals[11] <= 0.403002) {
						                            if (vals[24] <= 8.645692) {
						                                if (vals[36] <= 13.0) {
						                                    if (vals[44] <= 56.6251) {
						                                        hand_out = 4;
						                                        path = 61;
						                                    } else {
						                                        if (vals[29] <= 41.0) {
						                                            hand_out = 1;
						                                            path = 62;
						                                        } else {
						                                            hand_out = 5;
						                                            path = 63;
						                                        }
						                                    }
						                                } else {
						                                    if (vals[26] <= 259.73792) {
						                                        hand_out = 4;
						                                        path = 64;
						                                    } else {
						                                        if (vals[44] <= 42.209066) {
						                                            hand_out = 4;
						                                            path = 65;
						                                        } else {
						                                            hand_out = 2;
						                                            path = 66;
						                                        }
						                                    }
						                                }
						                            } else {
						                                if (vals[29] <= 39.0) {
						                                    hand_out = 5;
						                                    path = 67;
						                                } else {
						                                    hand_out = 4;
						                                    path = 68;
						                                }
						                            }
						                        } else {
						                            hand_out = 1;
						                            path = 69;
						                        }
						                    }
						                }
						            } else {
						                // vals[22] at or below -0.260053 leads to leaves 70 to 81,
						                // and above it to leaves 82 to 111; its thresholds in this
						                // part are negative, so the direction of each test matters
						                // when changing them.
						                if (vals[22] <= -0.260053) {
						                    if (vals[20] <= 137.300493) {
						                        if (vals[26] <= 265.809543) {
						                            if (vals[38] <= 3.337094) {
						                                if (vals[18] <= 0.035889) {
						                                    if (vals[22] <= -0.409642) {
						                                        hand_out = 2;
						                                        path = 70;
						                                    } else {
						                                        if (vals[23] <= 0.52257) {
						                                            hand_out = 2;
						                                            path = 71;
						                                        } else {
						                                            if (vals[38] <= 2.4096) {
						                                                hand_out = 1;
						                                                path = 72;
						                                            } else {
						                                                hand_out = 2;
						                                                path = 73;
						                                            }
						                                        }
						                                    }
						                                } else {
						                                    if (vals[15] <= 0.983951) {
						                                        hand_out = 2;
						                                        path = 74;
						                                    } else {
						                                        hand_out = 1;
						                                        path = 75;
						                                    }
						                                }
						                            } else {
						                                if (vals[11] <= 0.123141) {
						                                    hand_out = 2;
						                                    path = 76;
						                                } else {
						                                    if (vals[8] <= 1.646815) {
						                                        hand_out = 2;
						                                        path = 77;
						                                    } else {
						                                        hand_out = 5;
						                                        path = 78;
						                                    }
						                                }
						                            }
						                        } else {
						                            if (vals[36] <= 12.0) {
						                                hand_out = 1;
						                                path = 79;
						                            } else {
						                                hand_out = 2;
						                                path = 80;
						                            }
						                        }
						                    } else {
						                        // vals[20] above 137.300493 gives random (leaf 81).
						                        hand_out = 5;
						                        path = 81;
						                    }
						                } else {
						                    if (vals[42] <= 59.394124) {
						                        if (vals[9] <= 14.0) {
						                            if (vals[41] <= 21.382299) {
						                                hand_out = 1;
						                                path = 82;
						                            } else {
						                                hand_out = 5;
						                                path = 83;
						                            }
						                        } else {
						                            if (vals[22] <= 0.581246) {
						                                hand_out = 2;
						                                path = 84;
						                            } else {
						                                if (vals[15] <= 0.998204) {
						                                    hand_out = 1;
						                                    path = 85;
						                                } else {
						                                    hand_out = 2;
						                                    path = 86;
						                                }
						                            }
						                        }
						                    } else {
						                        // vals[17] at 0.234465 splits leaves 87 to 108 from
						                        // leaves 109 to 111.
						                        if (vals[17] <= 0.234465) {
						                            if (vals[26] <= 247.029248) {
						                                if (vals[40] <= 48.071816) {
						                                    if (vals[17] <= 0.08686) {
						                                        hand_out = 1;
						                                        path = 87;
						                                    } else {
						                                        hand_out = 3;
						                                        path = 88;
						                                    }
						                                } else {
						                                    if (vals[21] <= 0.48129) {
						                                        hand_out = 5;
						                                        path = 89;
						                                    } else {
						                                        hand_out = 2;
						                                        path = 90;
						                                    }
						                                }
						                            } else {
						                                if (vals[36] <= 11.0) {
						                                    if (vals[39] <= 3.667074) {
						                                        if (vals[21] <= 0.733912) {
						                                            if (vals[29] <= 52.0) {
						                                                hand_out = 1;
						                                                path = 91;
						                                            } else {
						                                                if (vals[26] <= 264.263251) {
						                                                    hand_out = 1;
						                                                    path = 92;
						                                                } else {
						                                                    if (vals[16] <= 0.233049) {
						                                                        hand_out = 5;
						                                                        path = 93;
						                                                    } else {
						                                                        hand_out = 1;
						                                                        path = 94;
						                                                    }
						                                                }
						                                            }
						                                        } else {
						                                            hand_out = 1;
						                                            path = 95;
						                                        }
						                                    } else {
						                                        if (vals[38] <= 3.137406) {
						                                            if (vals[8] <= 1.446184) {
						                                                if (vals[36] <= 8.0) {
						                                                    hand_out = 1;
						                                                    path = 96;
						                                                } else {
						                                                    if (vals[11] <= 0.29569) {
						                                                        hand_out = 5;
						                                                        path = 97;
						                                                    } else {
						                                                        hand_out = 1;
						                                                        path = 98;
						                                                    }
						                                                }
						                                            } else {
						                                                hand_out = 1;
						                                                path = 99;
						                                            }
						                                        } else {
						                                            if (vals[6] <= 0.151501) {
						                                                hand_out = 5;
						                                                path = 100;
						                                            } else {
						                                                hand_out = 1;
						                                                path = 101;
						                                            }
						                                        }
						                                    }
						                                } else {
						                                    if (vals[38] <= 2.226062) {
						                                        if (vals[36] <= 13.0) {
						                                            hand_out = 1;
						                                            path = 102;
						                                        } else {
						                                            hand_out = 3;
						                                            path = 103;
						                                        }
						                                    } else {
						                                        if (vals[6] <= 0.094932) {
						                                            if (vals[38] <= 3.459047) {
						                                                if (vals[33] <= 0.573438) {
						                                                    hand_out = 1;
						                                                    path = 104;
						                                                } else {
						                                                    hand_out = 4;
						                                                    path = 105;
						                                                }
						                                            } else {
						                                                hand_out = 5;
						                                                path = 106;
						                                            }
						                                        } else {
						                                            if (vals[31] <= 0.213695) {
						                                                hand_out = 2;
						                                                path = 107;
						                                            } else {
						                                                hand_out = 1;
						                                                path = 108;
						                                            }
						                                        }
						                                    }
						                                }
						                            }
						                        } else {
						                            if (vals[36] <= 12.0) {
						                                if (vals[15] <= 0.967649) {
						                                    hand_out = 5;
						                                    path = 109;
						                                } else {
						                                    hand_out = 1;
						                                    path = 110;
						                                }
						                            } else {
						                                hand_out = 3;
						                                path = 111;
						                            }
						                        }
						                    }
						                }
						            }
						        }
						    } else {
						        // Leaves 112 to 126, reached when vals[29] exceeds 94.
						        if (vals[6] <= 0.09485) {
						            if (vals[30] <= 0.07581) {
						                if (vals[28] <= 128.0) {
						                    // Leaves 112 and 113 both give label 5; only the
						                    // recorded path differs.
						                    if (vals[21] <= 0.900054) {
						                        hand_out = 5;
						                        path = 112;
						                    } else {
						                        hand_out = 5;
						                        path = 113;
						                    }
						                } else {
						                    hand_out = 4;
						                    path = 114;
						                }
						            } else {
						                if (vals[9] <= 118.0) {
						                    if (vals[10] <= 162.0) {
						                        if (vals[44] <= 34.746327) {
						                            if (vals[46] <= 32.655747) {
						                                if (vals[13] <= 23.8125) {
						                                    hand_out = 4;
						                                    path = 115;
						                                } else {
						                                    hand_out = 5;
						                                    path = 116;
						                                }
						                            } else {
						                                if (vals[10] <= 132.0) {
						                                    hand_out = 4;
						                                    path = 117;
						                                } else {
						                                    if (vals[34] <= 0.150662) {
						                                        hand_out = 4;
						                                        path = 118;
						                                    } else {
						                                        hand_out = 5;
						                                        path = 119;
						                                    }
						                                }
						                            }
						                        } else {
						                            if (vals[26] <= 260.627157) {
						                                hand_out = 4;
						                                path = 120;
						                            } else {
						                                hand_out = 2;
						                                path = 121;
						                            }
						                        }
						                    } else {
						                        if (vals[13] <= 5.895349) {
						                            hand_out = 4;
						                            path = 122;
						                        } else {
						                            hand_out = 5;
						                            path = 123;
						                        }
						                    }
						                } else {
						                    hand_out = 4;
						                    path = 124;
						                }
						            }
						        } else {
						            // For example vals[13] at 5.0 gives biking (leaf 125), and at
						            // 8.0 gives walking (leaf 126).
						            if (vals[13] <= 7.130435) {
						                hand_out = 2;
						                path = 125;
						            } else {
						                hand_out = 1;
						                path = 126;
						            }
						        }
						    }
						} else {
						    // Leaves 127 to 143, reached when vals[46] exceeds 488.775015.
						    if (vals[17] <= 0.441064) {
						        if (vals[9] <= 148.0) {
						            if (vals[28] <= 74.0) {
						                if (vals[32] <= 0.553023) {
						                    if (vals[21] <= 2.588117) {
						                        if (vals[22] <= -0.592527) {
						                            hand_out = 2;
						                            path = 127;
						                        } else {
						                            if (vals[15] <= 0.957687) {
						                                if (vals[36] <= 11.0) {
						                                    hand_out = 1;
						                                    path = 128;
						                                } else {
						                                    hand_out = 3;
						                                    path = 129;
						                                }
						                            } else {
						                                if (vals[42] <= 325.297441) {
						                                    hand_out = 1;
						                                    path = 130;
						                                } else {
						                                    if (vals[36] <= 11.0) {
						                                        hand_out = 1;
						                                        path = 131;
						                                    } else {
						                                        hand_out = 3;
						                                        path = 132;
						                                    }
						                                }
						                            }
						                        }
						                    } else {
						                        if (vals[34] <= 0.275088) {
						                            hand_out = 3;
						                            path = 133;
						                        } else {
						                            hand_out = 2;
						                            path = 134;
						                        }
						                    }
						                } else {
						                    hand_out = 5;
						                    path = 135;
						                }
						            } else {
						                // Leaves 136 and 137 both give random; only the recorded
						                // path differs.
						                if (vals[17] <= 0.028914) {
						                    hand_out = 5;
						                    path = 136;
						                } else {
						                    hand_out = 5;
						                    path = 137;
						                }
						            }
						        } else {
						            // vals[9] above 148 gives vehicle or walking, depending on
						            // vals[18] at 0.020371.
						            if (vals[18] <= 0.020371) {
						                hand_out = 4;
						                path = 138;
						            } else {
						                hand_out = 1;
						                path = 139;
						            }
						        }
						    } else {
						        // Example: vals[17] 0.5, vals[15] 0.8, vals[28] 30 and vals[22]
						        // -0.8 end at walking, leaf 142; with vals[28] at 20 or less the
						        // same input would end at biking, leaf 141.
						        if (vals[15] <= 0.526404) {
						            hand_out = 5;
						            path = 140;
						        } else {
						            if (vals[28] <= 20.0) {
						                hand_out = 2;
						                path = 141;
						            } else {
						                if (vals[22] <= -0.755973) {
						                    hand_out = 1;
						                    path = 142;
						                } else {
						                    hand_out = 3;
						                    path = 143;
						                }
						            }
						        }
						    }
						}
						// Decision tree ends

						hand_out = ( hand_out == 1 && vals[14] < 0.01) ? 6 : hand_out;
						// hand_out has just been relabelled from walking to 6 if vals[14], which
						// is feat_fftbin[5], is below 0.01 (for example 0.005); the default case
						// below then reports it as unknown.
						out[0] = hand_out;
						out[1] = path;

						// A label that differs from the last decision, including the first one
						// after construction (-2) or after a still reset (-1), is not reported
						// yet. The next classification moves a full 512 samples out, so it sees a
						// window that shares no samples with this one.
						if (prev_activity != hand_out) {
							new_activity = true;
							numSamps_to_get = winIndex + 4 * 128;
						}

						// Stored before the suppression check, so the next result is compared with
						// this label even when this one is not reported.
						prev_activity = hand_out;

						// Example from a fresh recognizer: the tree results walking, walking,
						// running, running report nothing, walking, nothing, running.
						if (new_activity == true) {
							// Clearing here uses up one suppression per flag set, whether the flag
							// came from a label change or from an invalid window.
							new_activity = false;
							return;
						} else {
							// Codes 0 to 5 map to their names; any other label, here only the
							// remapped 6, falls to unknown.
							switch (hand_out) {
							case 0:
								listener.onActivity(new ActivityEvent(0, "still", null));
								break;
							case 1:
								listener.onActivity(new ActivityEvent(1, "walking", null));
								break;
							case 2:
								listener.onActivity(new ActivityEvent(2, "biking ", null));
								break;
							case 3:
								listener.onActivity(new ActivityEvent(3, "running", null));
								break;
							case 4:
								listener.onActivity(new ActivityEvent(4, "vehicle", null));
								break;
							case 5:
								listener.onActivity(new ActivityEvent(5, "random", null));
								break;
							default:
								listener.onActivity(new ActivityEvent(6, "unknown ", null));
								break;
							}
						}

					}

				}
			}

		}

	}
}
