/*
 * Computes an in-place radix-2 Fourier transform of a real signal whose length is fixed at
 * construction and must be a power of two. The constructor builds twiddle tables for half the
 * length; transform loads the input with a zero imaginary part, runs fftCore, and packs the
 * non-redundant half of the spectrum back into the caller's array. fftCore reorders samples by
 * bit-reversed index, then runs log2(size) butterfly stages.
 */
package com.intel.activity.recognition;

import java.util.Arrays;

public final class FFT
{
  private int      size     = 0;   
  private int      log2Size = 0;  
  private double[] cosTable;        
  private double[] sinTable;        
  private double[] re;              
  private double[] im;              

  
  public FFT(int length) 
  {
      size = length;
      // n & (n - 1) clears the lowest set bit, so 512 passes and 500 fails.
      if ((size & (size - 1)) != 0) {
          throw new RuntimeException("FFT length must be power of 2");
      }
      
      int tempSize = size;
      // Counts the shifts needed to empty the value, minus one; for 512 that is 10 shifts, so
      // log2Size is 9.
      log2Size = -1;
      while (tempSize != 0) {
          log2Size++;
          tempSize = tempSize >>> 1;
      }

      re = new double[size];
      im = new double[size];
      
      // Create lookup tables
      sinTable = new double[size >> 1];   
      cosTable = new double[size >> 1]; 
      for (int i = 0; i < (size >> 1); i++) 
      {
          sinTable[i] = Math.sin( -2 * Math.PI * i / size);
          cosTable[i] = Math.cos( -2 * Math.PI * i / size);
      }
  } 

  
  public final void transform(double[] input) {

      if (input.length != size) {
          throw new RuntimeException("FFT length must match"); 
      }

      // Load values for the real component
      System.arraycopy(input,0,re,0,size);

      // Clear imaginary values
      Arrays.fill(im,0.0);
      
      // FFT core
      fftCore(re, im);

      // Keep only half the (symmetric) output
      input[0] = re[0];
      // Slot 0 holds bin 0, slot 1 holds bin size/2 (both are purely real), and slots 2k and 2k+1
      // hold the real and imaginary parts of bin k. For size 8 the result is re0, re4, re1, im1,
      // re2, im2, re3, im3.
      input[1] = re[size >> 1];
      for (int i = 1; i < (input.length >> 1); i++) {
          input[i << 1]       = re[i];
          input[(i << 1) + 1] = im[i];
      }
  }


  private void fftCore(double[] real, double[] imag) 
  {

      // Bit inversion
      int target = 0;
      for (int position = 1; position < (size - 1); position++) {
          int shift = size >> 1;
          // target is the bit-reversed version of position
          while (target >= shift) {
              target = target - shift;
              shift = shift >> 1;
          }
          target = target + shift;
          
          // swap each pair only once
          if (position < target) {
              double rePos = real[position];
              real[position] = real[target];
              real[target] = rePos;
              
              double imPos = imag[position];
              imag[position] = imag[target];
              imag[target] = imPos;
          }
      }

      // Main calculation
      int stepSize = 1;
      for (int stage = 0; stage < log2Size; stage++) 
      {
          int bfNum = stepSize;
          stepSize = stepSize << 1;

          int bfOffset = 0;
          for (int bf = 0; bf < bfNum; bf++) 
          {
              // Twiddle factor for this butterfly
              double cos = cosTable[bfOffset];             
              double sin = sinTable[bfOffset];               
              // The table step halves each stage, so the largest index stays below size/2.
              bfOffset = bfOffset  + (1 << (log2Size - stage - 1));

              int pos;
              for (pos = bf; pos < size; pos = pos + stepSize) 
              {
                  // Real and imaginary components of signal and transform
                  int iTransform = pos + bfNum;
                  double re = (cos * real[iTransform]) - (sin * imag[iTransform]); 
                  double im = (sin * real[iTransform]) + (cos * imag[iTransform]); 
      
                  // Butterfly 
                  real[iTransform] = real[pos] - re;
                  imag[iTransform] = imag[pos] - im;
                  real[pos] = real[pos] + re;
                  imag[pos] = imag[pos] + im;
              }
          }
      }
  } 
}
