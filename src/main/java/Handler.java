public class Handler
{               
  public void interpolate(int event, int a)
  {
  }
  
  public void apply(int a, boolean b, Interpolator mp)
  {   
  }
}
