package unnamed;

/**
 * Drives a target from keyframe data and writes current values into scratch, where slots 0 to 7
 * hold the values and base and slots 8 to 11 hold the last pushed values.
 */
public final class Animator extends Component {

    public int[] scratch;
    public byte started;
    public short[] keys;
    public int startTime;
    public byte looping;
    public byte mode;
    public byte kind;
    public Component target;

    public Animator(int type) {
        kind = (byte) type;
        switch (type) {
            case 1: {
                scratch = Game.allocInts(12);
                return;
            }
            default: {
                scratch = Game.allocInts(12);
                return;
            }
        }
    }

    public final void onUpdate(int time, int step) {

        if (target == null) return;

        short[] data = keys;
        int[] frameData = scratch;
        int currentTime = time;
        short duration = data[1];
        // keys[5] is the loop length; zero means no wrapping.
        short loopPoint = data[5];

        int[] interpDest = Game.keyframeValues;

        if (loopPoint != 0) {
            // Wrap the time into the loop range
            currentTime = time % loopPoint;
            // Java's remainder keeps the sign of time, so negative times are shifted into
            // 0..loopPoint-1.
            if (currentTime < 0) {
                currentTime += loopPoint;
            }
        }
        int keyIndex = Engine.findKeyframe(currentTime, data);
        Engine.readKeyframe(keyIndex, interpDest, 0, keys);
        if (keys[4] == 1) {
            Engine.readKeyframe(keyIndex + 1, interpDest, 4, keys);
            int nextKeyIndex = keyIndex + 1;
            short startTime = keys[6 + keyIndex];
            int endTime;
            int dividend = currentTime;
            // The last keyframe interpolates toward the first across the loop seam; without
            // looping it is held with a factor of 1.0.
            if (nextKeyIndex >= keys[0]) {
                if (keys[5] == 0) {
                    endTime = 0;
                } else {
                    endTime = keys[5] - startTime + keys[6];
                    if (currentTime < startTime) {
                        dividend += keys[5];
                    }
                }
            } else {
                endTime = keys[6 + nextKeyIndex] - startTime;
            }
            // Interpolation factor in 16.16 fixed point
            int interpFactor;
            if (endTime == 0) {
                interpFactor = 65536;
            } else {
                // Example: 5 ticks into a 10-tick segment gives 32768, which is 0.5.
                interpFactor = (dividend - startTime << 16) / endTime;
            }
            // Stored values are scaled by 16 minus keys[3] to reach 16.16.
            int currShift = 16 - keys[3];
            for (int i = 0; i < duration; i++) {
                frameData[i] = (int)((long)(interpDest[i] << currShift) * (65536 - interpFactor) >> 16) + (int)((long)(interpDest[4 + i] << currShift) * interpFactor >> 16);
            }
        } else {
            for (int i = 0; i < duration; i++) {
                frameData[i] = interpDest[i] << (16 - keys[3]);
            }
        }

        if (target == null) return;

        // The first update captures base values before any values are applied.
        if (started == 0) {
            target.updateAnim(startTime, false, this);
            started = 1;
        }

        // Only push the values when they changed since the last push
        boolean propagate = true;
        // After the first push, repeated identical values skip target updates.
        if (looping != 0) {
            propagate = false;
            for (int i = 0; i < 4; i++) {
                if (scratch[8 + i] != scratch[0 + i]) {
                    propagate = true;
                    break;
                }
            }
        }
        if (propagate) {
            target.updateAnim(startTime, true, this);
            for (int i = 0; i < 4; i++) scratch[8 + i] = scratch[0 + i];
            looping = 1;
        }
    }
}
