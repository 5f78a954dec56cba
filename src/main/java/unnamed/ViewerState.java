/*
 * Mutable holder of an entry's indices, level, depth, child items, page sizes and dimensions;
 * selectedIndex starts at -1, pageSizes at null, and width and height at 0.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ViewerState {
    public int index;
   	public int  level;
    public ViewerItem parent;
    
    public boolean   expanded;
    public int startIndex;
    public int endIndex;
    
    public int   depth;
    public int   count;
    
    public int[] pageSizes = null;
    public int   width = 0;
    public int   height = 0;

    public List<ViewerItem> children = new ArrayList<ViewerItem>();
    
    public int selectedIndex = -1;
    
    public ViewerState(){
    	
    }

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
