/**
 * Drives a target from keyframe data and writes current values into values, where slots 0 to 7
 * hold the values and base and slots 8 to 11 hold the last pushed values. The values are plain
 * integers in the target's units. direction 0 plays forward, any other value backward.
 */
public final class Interpolator extends Handler {

    public int[] values;
    public byte baseCaptured;
    public short[] keys;
    public int channel;
    public byte pushed;
    public byte additive;
    public byte type;
    public Handler target;
    public byte direction;
    public int defaultChannel;

    public Interpolator(int type) {
        this.type = (byte) type;
        switch (type) {
            case 1: {
                values = new int[12];
                return;
            }
            default: {
                values = new int[12];
                return;
            }
        }
    }

    public final void interpolate(int time, int step) {

        if (target == null) return;

        short[] data = keys;
        int[] frameData = values;
        int currentTime = time;
        short perKey = data[1];
        // keys[5] is the loop length; zero means no wrapping.
        short loopPoint = data[5];

        int[] interpDest = GameScreen2.keyframeValues;

        if (loopPoint != 0) {
            // Wrap the time into the loop range
            currentTime = time % loopPoint;
            // Java's remainder keeps the sign of time, so negative times are shifted into
            // 0..loopPoint-1.
            if (currentTime < 0) {
                currentTime += loopPoint;
            }
        }
        // Backward playback runs the same keys from the end towards the start.
        if (direction != 0) {
            if (loopPoint != 0) {
                currentTime = (loopPoint - currentTime) % loopPoint;
            } else {
                currentTime = keys[6 + keys[0] - 1] - currentTime;
                if (currentTime < 0) {
                    currentTime = 0;
                }
            }
        }
        int keyIndex = GameScreen2.findKeyframe(currentTime, data);
        GameScreen2.readKeyframe(keyIndex, interpDest, 0, keys);
        if (keys[4] == 1) {
            GameScreen2.readKeyframe(keyIndex + 1, interpDest, 4, keys);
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
            // Stored values are scaled by 16 minus keys[3] to reach 16.16; the blend is then
            // brought back to whole units.
            int currShift = 16 - keys[3];
            for (int i = 0; i < perKey; i++) {
                frameData[i] = (int)((long)(interpDest[i] << currShift) * (65536 - interpFactor) >> 16) + (int)((long)(interpDest[4 + i] << currShift) * interpFactor >> 16) >> 16;
            }
        } else {
            for (int i = 0; i < perKey; i++) {
                frameData[i] = interpDest[i] >> keys[3];
            }
        }

        if (target == null) return;

        // The first update captures base values before any values are applied.
        if (baseCaptured == 0) {
            target.apply(channel, false, this);
            baseCaptured = 1;
        }

        // Only push the values when they changed since the last push
        boolean propagate = true;
        // After the first push, repeated identical values skip target updates.
        if (pushed != 0) {
            propagate = false;
            for (int i = 0; i < 4; i++) {
                if (values[8 + i] != values[0 + i]) {
                    propagate = true;
                    break;
                }
            }
        }
        if (propagate) {
            target.apply(channel, true, this);
            for (int i = 0; i < 4; i++) values[8 + i] = values[0 + i];
            pushed = 1;
        }
    }
}
