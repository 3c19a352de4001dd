package app.arabic;

import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

public class CallbackAction extends DelegateAction 
{
  public interface Callback {
	  public void invoke();
  }
  
  private Callback callback;

  boolean fired = false;
  
  public CallbackAction() 
  {
  }

  /**
   * The first call invokes the callback and finishes the action. A restart, as a repeat or a
   * pool's reset does, clears fired so the callback runs again. A callback must be set before it
   * runs.
   */
  @Override
  protected boolean delegate (float delta) 
  {
  		if (!fired) {
	  		fired = true;
  			callback.invoke();
	  		return true;
  		} else {
	  		return false;
  		}
  }
  
  @Override
  public void restart() {
  	super.restart();
  	fired = false;
  }

  public void setCallback(Callback callback) {
  	this.callback = callback;
  }
}
