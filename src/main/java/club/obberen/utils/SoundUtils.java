/*
 * Plays short sound effects from one static SoundPool shared by the whole app, with an on/off
 * switch that every play method checks. prepareSounds must run before any play call. The play
 * methods unbox soundMap entries that only prepareSounds fills, so a missing entry throws
 * NullPointerException.
 */
package club.obberen.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import club.obberen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 声音帮助类
 */
public class SoundUtils {

    // 声音池
    static SoundPool soundPool = new SoundPool(7, AudioManager.STREAM_SYSTEM, 5);
    // 声音ID映射
    static Map<Integer, Integer> soundMap = new HashMap<>();
    // 是否开启声音
    static boolean isSoundOn = true;


    /**
     * 准备声音资源
     */
    public static void prepareSounds(Context context){

        // Loading happens once: later calls find a non-empty map and do nothing. SoundPool.load
        // returns at once while decoding continues in the background.
        if(soundMap.size()==0){
            soundMap.put(1, soundPool.load(context, R.raw.s10, 1));
            soundMap.put(2, soundPool.load(context, R.raw.great, 1));
            soundMap.put(3, soundPool.load(context, R.raw.beautiful, 1));
            soundMap.put(4,soundPool.load(context, R.raw.whistle, 1));
            soundMap.put(5,soundPool.load(context, R.raw.well, 1));
            soundMap.put(6,soundPool.load(context, R.raw.start, 1));
            soundMap.put(7,soundPool.load(context, R.raw.completed_goals, 1));
        }
    }

    public static void setSoundOn(boolean isOn){
        isSoundOn = isOn;
    }

    public static void palyNormal(){
        if(isSoundOn) {
            // Keys 1–7 map to SoundPool sample IDs. play here uses full volume on both channels,
            // priority 0, no loop and normal rate.
            soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
        }
    }

    public static void palyGreat(){
        if(isSoundOn) {
            soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
        }
    }

    public static void playWistle() {

        if(isSoundOn) {
            // The whistle and well-done cues play at 0.3 volume, quieter than the others.
            soundPool.play(soundMap.get(4), 0.3f, 0.3f, 0, 0, 1);
        }
    }

    public static void playWellDone() {
        if(isSoundOn) {
            soundPool.play(soundMap.get(5), 0.3f, 0.3f, 0, 0, 1);
        }
    }

    public static void playStartRun() {
        if(isSoundOn) {
            soundPool.play(soundMap.get(6), 1, 1, 0, 0, 1);
        }
    }

    public static void playFinishRun() {
        if(isSoundOn) {
            soundPool.play(soundMap.get(7), 1, 1, 0, 0, 1);
        }
    }
}
