package unnamed;

public final class Scene extends Component {

    public boolean initialized;
    public Entry[] slots;
    public Entry current;
    public Stage owner;
    public Record background;
    public int cursor;
    public int depth;
    public int[] timers;
    public Record cache;
    public Record view;

    public short flags;

    public boolean active;
    public boolean loaded;

    public Scene[] subScenes;

    public Scene parentScene;

    /**
     * The 12 entry slots start empty, and cursor and depth are -1 until something is selected.
     */
    public Scene(Stage owner) {
        this.slots = new Entry[12];

        this.owner = owner;
        this.cursor = -1;
        this.depth = -1;

        this.parentScene = Engine.getRootScene().subScenes[0];
        Scene shared = Game.getSharedScene();
        if (!shared.initialized) {
            shared.initialized = true;

        }
    }

    public Scene(int type) {
        // Types 2 and 0 return early and build no slots; type 2 only sets flags to 255.
        switch (type) {
            case 2: {
                flags = 255;
                return;
            }
            case 0: {
                return;
            }
        }
        this.subScenes = null;
        this.slots = new Entry[4];
        this.timers = new int[4];
        // Other types register themselves as the session scene and own a single type-2 sub-scene.
        Game.session.scene = this;
        Scene[] scenes = new Scene[1];
        for (int idx = 0; idx < 1; ++idx) {
            scenes[idx] = new Scene(2);
        }
        this.subScenes = scenes;
    }
}
