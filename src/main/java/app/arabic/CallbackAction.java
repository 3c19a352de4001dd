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
   * The first call invokes the callback and finishes the action. fired is never cleared here, so
   * an instance fires at most once. A callback must be set before it runs.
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
  
  public void setCallback(Callback callback) {
  	this.callback = callback;
  }
}
