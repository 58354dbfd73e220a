/**
 * A sound set. Built with an owner it is a screen's set: 16 sound slots, the current entry in
 * currentEntry and the one attached to its channel in attachedEntry (both -1 until something plays), playing
 * through the shared pool's channel given (1 for the first). Built with a type it is the shared
 * pool (type 3, one channel and the clip cache) or a channel (type 2, volume 255 and its slot).
 */
public final class Entity {

    public boolean initialized;
    public DataHolder[] slots;
    public DataHolder current;
    public GameScreen owner;
    public Frame boardSoundFrame;
    public int currentEntry;
    public int attachedEntry;
    public int[] timers;
    public ChannelSet cache;
    public Frame extraSoundFrame;

    public short volume;

    public boolean enabled;
    public boolean suspended;

    public Entity[] channels;

    public Entity channel;

    public Slot slot;

    /**
     * The 16 entry slots start empty, and currentEntry and attachedEntry are -1 until something is selected.
     */
    public Entity(GameScreen owner, int channel) {
        this.slots = new DataHolder[16];

        this.owner = owner;
        this.currentEntry = -1;
        this.attachedEntry = -1;

        this.channel = GameState.getSharedPool().channels[channel - 1];
        Entity shared = GameState.getSharedPool();
        if (!shared.initialized) {
            shared.initialized = true;
            // the menu music and the key sound (slots 0 and 1) come with the first sound set
            GameState.readGroupItems(GameState.getFrame(4, true, owner), 0, 2, 1, this);
        }
    }

    public Entity(int type) {
        // Types 2 and 0 return early and build no slots; type 2 sets volume to 255 and gets its slot.
        switch (type) {
            case 2: {
                volume = 255;
                slot = new Slot();
                return;
            }
            case 0: {
                return;
            }
        }
        this.channels = null;
        // the master volume (GameState.applyVolume, the volume keys step it by 51) starts full
        this.volume = 255;
        this.slots = new DataHolder[4];
        this.timers = new int[4];
        this.cache = new ChannelSet();
        // Other types register themselves as the shared pool and own a single type-2 channel.
        GameScreen2.context.soundPool = this;
        Entity[] channels = new Entity[1];
        for (int i = 0; i < 1; ++i) {
            channels[i] = new Entity(2);
        }
        this.channels = channels;
    }
}
