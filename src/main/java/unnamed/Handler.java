package unnamed;

public class Handler
{               
  public void onEvent(int event, int a)
  {
  }
  
  public void onFrame(int a, boolean b, Animator mp)
  {   
  }
}
