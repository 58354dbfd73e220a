/*
 * Top-level game stage that does all its setup in the constructor. For any mode other than 1 it
 * allocates slot, counter, buffer, actor and flag storage and sets default flags. It then builds
 * the input scene and registers itself with BoardNode. Next it loads record 0 when that store
 * exists and otherwise saves it. Finally it stamps the start time into the shared context, sets
 * five character entries and selects screen 0. Mode 1 only resets cells.
 */
package unnamed;

public final class Stage extends Widget
{
   public BoardNode owner2;
   public int[] buffers;
   public boolean visible2;
   public int timer;
   public boolean active;
   public byte mode;
   public Track cursor;
   public GameView view;
   public Scene input;
   public boolean[] flags;
   public boolean paused;
   public boolean dirty;
   public int[] counters;
   public byte state;
   public boolean skipFrame;
   public ByteString[] actors;
   public int index;
   public boolean showing;
   public boolean locked;
   public byte subState;
   public boolean released;
   public Actor music;
   public int selected;
   public Node[] slots;
   public boolean scrolling;
   public Node target;
   public boolean showing2;
   public int score;
   public boolean loaded;
   public byte[] bytes2;

   public Stage(int S)
   {
      super(1);
      this.state = (byte) S;
      // Only mode 1 skips setup; every other value, including 0, builds the full stage.
      if (S != 1)
      {
        BoardNode.resetCells(this);
         this.slots = new Node[30];
         this.counters = new int[24];
         this.buffers = new int[9];
         ByteString[] strings;
         strings = new ByteString[3];
         // Each actor slot gets its own empty string rather than sharing one instance.
         for (int i = 0; i < strings.length; i++)
            strings[i] = new ByteString();
         this.actors = strings;
         this.flags = new boolean[5];
         ByteString empty = new ByteString();
         this.target = new Node(BoardNode.getSharedBuffer(GameView.makeString("s"), empty));
         this.selected = -1;
         this.released = true;
         this.scrolling = true;
         this.active = true;
         this.visible2 = true;
         this.dirty = true;
         this.timer = 0;
         this.loaded = false;
         this.index = 0;
         this.owner2 = new BoardNode(2);
         BoardNode.attachStage (this);
         // The flags are cleared again after attachStage, so any value attachStage set in them is
         // overwritten before the scene and records are touched.
         for( int i = 0; i < this.flags.length; i++ )
            this.flags[i] = false;
         this.input = new Scene(this);
         BoardNode.recordStoreExists(BoardNode.getRecordName(0));
         // The record is either loaded or saved, never both. Either way this runs after all
         // defaults above are assigned and after the input scene exists.
         if( BoardNode.recordStoreExists(BoardNode.getRecordName(0)) )
            BoardNode.loadRecord( 0, this );
         else if ( !BoardNode.recordStoreExists(BoardNode.getRecordName(0)) )
            BoardNode.saveRecord( 0, this );
         // The cast keeps only the low 32 bits of the millisecond clock, so stored times are only
         // meaningful as differences.
         BoardNode.context.lastTime = (int) System.currentTimeMillis();
         BoardNode.setChar((byte) 3, (byte) 15, this);
         BoardNode.setChar(  (byte) 5,  (byte) 13,this);
         BoardNode.setChar(  (byte) 7,  (byte) 14, this);
         BoardNode.setChar(  (byte) 9,  (byte) 16, this);
         BoardNode.setChar(  (byte) 6,  (byte) 17, this);
         // Screen selection runs last, once records, timing and character entries are in place.
         BoardNode.setScreen(0, this);
      }
      else
      {
        BoardNode.resetCells(this);
      }
   }

   /**
    * Stage ignores dispatched events entirely.
    */
   public final void onEvent(int time, int delta)
   {
   }
}
