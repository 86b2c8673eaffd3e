package com.elnonia.common.activities.uni.manipulation;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.arrangers.UniItemLayout;
import com.elnonia.common.activities.uni.canvas.UniCanvas;

import java.util.List;

/**
 * Class providing standard implementation of basic items manipulation,
 * such as "press and push item". Clients should just extend this class
 * and provide logic of dropping and picking items.
 * 
 */
public abstract class MoveItemManipulation extends DefaultItemManipulation implements OnManipulationMessanger {

  public static final String NOT_MOVE_FLAG = "not_moved";
  public static final String NOT_BORDERED_FLAG = "not_bordered";

  private Rect canvasRect = null;
  private int pushX = 0, pushY = 0;
  private UniItem selectedItem = null;
  private Rect tmpRect = new Rect();
  private OnManipulationActionListener listener = null;

  @Override
  public void registrateListener(OnManipulationActionListener listener){
    this.listener = listener;
  }
  
  private int prevX = 0;
  private int prevY = 0; 
  
  @Override
  public synchronized boolean onSurfaceTouch(MotionEvent event, List<UniItem> items) {
    // The base class result is ignored, so a touch on a control item can also pick an item beneath
    // it.
    super.onSurfaceTouch(event, items);
    
    if(canvasRect == null) return false;//prepare not called yet

    int touchX = (int)event.getX();
    int touchY = (int)event.getY();
    
    // A move to the same point as the previous event is skipped.
    if(event.getAction() == MotionEvent.ACTION_MOVE && prevX == touchX && prevY == touchY)
      return true;
    
    prevX = touchX;
    prevY = touchY;
    
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      selectedItem = getUniItem(touchX, touchY, items, NOT_MOVE_FLAG);
     
      if(selectedItem != null){
        Rect r = selectedItem.getRect();
        // The offset from the finger to the top-left corner keeps the grab point fixed while
        // dragging. With left 100 and a touch at 130, pushX is -30.
        pushX = r.left - touchX;
        pushY = r.top - touchY;
        
        String message = onItemPick(selectedItem, items);
        // registrateListener must be called before a hook returns a message.
        if(message != null) listener.onMessage(message);
      }else{
        selectedItem = null;
      }
          
      
      // Move the picked item to the end of the list so it is drawn on top
      if (selectedItem != null){
        // The items list must be mutable.
        items.remove(selectedItem);
        items.add(items.size(), selectedItem);
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (selectedItem == null) return true;
      
      // Saves the position so a move leaving the canvas is undone. The item stays at its last
      // inside position rather than clamping to the edge.
      tmpRect.set(selectedItem.getRect());
      selectedItem.moveTo(pushX + touchX, pushY + touchY);
      // Free from boards check
      if (!canvasRect.contains(selectedItem.getRect())){
        selectedItem.moveTo(tmpRect.left, tmpRect.top);
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      if (selectedItem == null) return true;
      
        // No target cell is resolved here, so cell is always null.
        String message = onItemDrop(selectedItem, null, items);
        if(message != null) listener.onMessage(message);
      
      selectedItem = null;
    }

    return true;
  }
    
  @Override
  public void prepare(UniCanvas canvas, UniItemLayout itemLayout, List<UniItem> items, CommonSurfaceActivity activity) {
    super.prepare(canvas, itemLayout, items, activity);
    selectedItem = null;
    // The clip bounds taken here limit all later drags.
    canvasRect = canvas.getClipBounds();
  }

  
  /**
   * Invoked when user drop item to the surface.
   * 
   * @param item
   *          Item that was moved
   * @param cell
   *          Cell target surface point
   * 
   * @return Should return String message with programmatical command
   *         that needs to be sent to activity which holds this
   *         manipulator. If no messages needed - return
   *         <b>null</b>
   */
  protected abstract String onItemDrop(UniItem item, UniItem cell, List<UniItem> list );
  
  /**
   * Method invoked when item was seized by user. Allow to get message from
   * manipulation to holding activity that must be performed
   * 
   * @param item
   *          Item that was picked by user
   * @return String message with programmatical command that needs to be sent
   *         to activity which holds this manipulator. If no messages needed
   *         - return <b>null</b>
   */
  protected abstract String onItemPick(UniItem item, List<UniItem> list);

  @Override
  public void onSurfaceDestroy() {
    super.onSurfaceDestroy();
  }
}
