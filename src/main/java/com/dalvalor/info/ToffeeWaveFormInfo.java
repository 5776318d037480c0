/*
 * Converts between audio time, waveform samples and pixels for a view that spans sViewMilliSecs
 * (15000 ms by default). sample_rate, bits and data hold the waveform itself.
 */
package com.dalvalor.info;

import java.util.List;

public class ToffeeWaveFormInfo {

    public int sample_rate;

    public int bits;

    public List<Integer> data;

    public long sViewMilliSecs = 15 * 1000;

    public ToffeeWaveFormInfo(){

    }

    public int getSamples_per_pixel(int view_width){
        // Computed in long because sViewMilliSecs is long. At 44100 Hz on a 1000 px view:
        // 15000*44100/1000/1000 = 661 samples per pixel.
        return (int)(sViewMilliSecs * sample_rate / view_width / 1000);
    }

    public int getLength(int view_width, int length){
        return (int)(length * view_width / sViewMilliSecs);
    }

    public int getStartPixel(int position,int view_width){
        // position is in ms; on a 1000 px view, 7500 ms maps to pixel 500.
        return (int)(position * view_width / sViewMilliSecs);
    }

    public int getSample_rate() {
        return sample_rate;
    }

    public int getBits() {
        return bits;
    }



    public List<Integer> getData() {
        return data;
    }

    public void setViewMilliSecs(int ms){
        this.sViewMilliSecs = ms;
    }
}
