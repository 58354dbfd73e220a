/*
 * Shared game state: message vector growing in 32-slot steps, input scene, app, stage, last
 * timestamp.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;

import java.util.Vector;

public final class GameContext
{
   public Vector messages;
   public Scene input;
   public J2MEApp app;
   public int lastTime;
   public Stage stage;

   public GameContext()
   {
     this.messages = new Vector(0, 32);
   }
}
