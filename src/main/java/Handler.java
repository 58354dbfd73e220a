/**
 * Empty base hooks for interpolating a time step and applying a track to a channel.
 */
public class Handler
{               
  public void interpolate(int time, int step)
  {
  }
  
  public void apply(int channel, boolean write, Interpolator track)
  {   
  }
}
