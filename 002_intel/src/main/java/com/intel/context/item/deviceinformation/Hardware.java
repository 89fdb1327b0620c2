package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * The Hardware class contains the representation of the parameters of the hardware of the device
 *
 */
public class Hardware {

    /**
     * Total ram size
     */
    @SerializedName("totalRamSize")
    private Double mTotalRamSize;
    /**
     * Storage information
     */
    @SerializedName("totalStorageSize")
    private Double mTotalStorageSize;
    /**
     * Device hardware name
     */
    @SerializedName("hardwareName")
    private String mHardwareName;
    /**
     * Device cpu information
     */
    @SerializedName("cpu")
    private String mCpu;
    /**
     * Device board information
     */
    @SerializedName("board")
    private String mBoard;
    /**
     * Has external memory
     */
    @SerializedName("hasExternalMemory")
    private Boolean mHasExternalMemory;

    /**
     * Display of the device
     */
    @SerializedName("display")
    private Display mDisplay;


    /**
     * Hardware data constuctor
     *
     * @param totalRamSize      total ram size
     * @param cpu               cpu info
     * @param board             board info
     * @param hasExternalMemory true if the device has external memory
     * @param display           display info
     */
    public Hardware(double totalRamSize,
                    String cpu, String board,
                    boolean hasExternalMemory, Display display) {
        // The hardware name and total storage size are not set here, so their getters throw
        // NoSuchElementException until their setters are called. A null cpu fails first, before
        // any other field is assigned.
        setCpu(cpu);
        setTotalRamSize(totalRamSize);
        setBoard(board);
        setHasExternalMemory(hasExternalMemory);
        setDisplay(display);
    }

    public final void setTotalRamSize(double totalRamSize) {
        mTotalRamSize = totalRamSize;
    }

    /**
     * The getter unboxes mTotalRamSize, as do getHasExternalMemory and getTotalStorageSize. A null
     * field throws NullPointerException, but the constructor always sets RAM size and external
     * memory.
     */
    public final double getTotalRamSize() {
        return mTotalRamSize;
    }

    /**
     * Null is accepted and restores the "unavailable" state of getHardwareName.
     */
    public final void setHardwareName(String hardwareName) {
        mHardwareName = hardwareName;
    }

    public final String getHardwareName() {
        if (mHardwareName == null) {
            throw new NoSuchElementException("hardwareName Unavailable");
        }
        return mHardwareName;
    }

    public final double getTotalStorageSize() {
        // Storage size is optional. Absence is signalled by this exception, not by zero.
        if (mTotalStorageSize == null) {
            throw new NoSuchElementException("totalStorageSize Unavailable");
        }
        return mTotalStorageSize;
    }

    /**
     * The primitive parameter means that, once set, the storage size cannot be cleared back to
     * unavailable.
     */
    public final void setTotalStorageSize(double totalStorageSize) {
        mTotalStorageSize = totalStorageSize;
    }

    public final void setCpu(String cpu) {
        if (cpu == null) {
            throw new IllegalArgumentException("Hardware 'cpu' parameter can not be null");
        }
        mCpu = cpu;
    }

    public final String getCpu() {
        return mCpu;
    }

    public final void setBoard(String board) {
        if (board == null) {
            throw new IllegalArgumentException("Hardware 'board' parameter can not be null");
        }
        mBoard = board;
    }

    public final String getBoard() {
        return mBoard;
    }

    public final void setHasExternalMemory(boolean hasExternalMemory) {
        mHasExternalMemory = hasExternalMemory;
    }

    public final boolean getHasExternalMemory() {
        return mHasExternalMemory;
    }

    public final void setDisplay(Display display) {
        if (display == null) {
            throw new IllegalArgumentException("Hardware 'display' parameter can not be null");
        }
        mDisplay = display;
    }

    public final Display getDisplay() {
        return mDisplay;
    }
}
