/*
 * Backs a notification list in which each item string holds '#'-separated fields, drawing one row
 * per item and letting a long press start a contextual action mode for selecting several rows.
 * Selected rows are tracked by position in mSelection: onItemClick toggles entries while the mode
 * is active, and getView reads them to highlight rows. While the mode runs, the adapter replaces
 * the list's click listener with itself and restores the saved one when the mode ends. Discarding
 * parses each selected row's id field, deletes those records through FacadeNotifications, posts a
 * fresh badge event on the bus and swaps in a new NotificationsFragment.
 */
package com.belledor.common.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.db.facade.FacadeNotifications;
import com.belledor.common.android.manager.NotificationsManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateBadgeEvent;
import com.belledor.common.android.ui.fragment.NotificationsFragment;
import com.squareup.otto.Produce;

import java.util.ArrayList;

public class NotificationsAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {
    /**
     * List whose long clicks start selection and whose click listener is swapped out for the
     * duration of the action mode.
     */
    private final AdapterView<?> mView;
    private final AppCompatActivity mActivity;
    /**
     * Click listener the list had before the action mode began; it receives ordinary taps and is
     * put back on exit.
     */
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Non-null only while the contextual action mode is active; onItemClick and onItemLongClick
     * branch on it.
     */
    private ActionMode mMode;
    private Context context;
    private String[] listItems;
    private FragmentActivity parent;
    /**
     * Positions of selected rows; onItemClick adds a position only when it is absent, so taps
     * never create duplicates.
     */
    private ArrayList<Integer> mSelection = new ArrayList<Integer>();

    public NotificationsAdapter(Context context, String[] listItems, AdapterView<?> list, FragmentActivity parent) {
        this.context = context;
        this.listItems = listItems;
        this.mView = list;
        this.mView.setOnItemLongClickListener(this);
        // The context must be an AppCompatActivity or this cast throws ClassCastException; it is
        // used to start the action mode and to read strings.
        this.mActivity = (AppCompatActivity) context; 
        this.parent = parent;
        BusProvider.getInstance().register(context);
    }

    void setNewSelection(int position) {
        mSelection.add(position);
        notifyDataSetChanged();
    }

    void removeSelection(int position) {
        // Boxing matters here: remove(int) would drop the element at that index instead of the
        // element equal to the position.
        mSelection.remove(Integer.valueOf(position));
        notifyDataSetChanged();
    }

    void clearSelection() {
        mSelection = new ArrayList<Integer>();
        notifyDataSetChanged();
    }

    int getSelectionCount() {
        return mSelection.size();
    }

    @Override
    public int getCount() {
        return listItems.length;
    }

    @Override
    public String[] getItem(int position) {
        // Example: "Alert#Disk full#42#0" yields {"Alert", "Disk full", "42", "0"}.
        return listItems[position].split("#");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fields are title, message, id and status; an item with fewer than four fields throws
        // ArrayIndexOutOfBoundsException when the status is read.
        String[] content = listItems[position].split("#");
        String status = content[3];
        String title = content[0];
        String message = content[1];

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.list_item_notification, parent,
                false);
        TextView titleView = (TextView) rowView.findViewById(R.id.notificationTitle);
        TextView detailView = (TextView) rowView.findViewById(R.id.notificationDate);
        ImageView iconView = (ImageView) rowView.findViewById(R.id.thumbnailNotification);

        iconView.setImageResource(context.getResources().getIdentifier("ic_item_message_readed", "drawable", context.getPackageName()));
        
        titleView.setText(title);
        detailView.setText(message);
        // A status of "0", in any case, replaces the default ic_item_message_readed icon with
        // ic_item_message.
        if(status.equalsIgnoreCase("0")) {
        	iconView.setImageResource(context.getResources().getIdentifier("ic_item_message", "drawable", context.getPackageName()));
        }
        if (mSelection.contains(position)) {            
        	rowView.setBackgroundColor(context.getResources().getColor(R.color.blue_translucent));        	
        }                
        
        return rowView;
    }

    boolean isChecked(int position) {
        return mSelection.contains(position);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.multiselect_notifications, menu);
        // Saves the current listener before taking over, so taps during the mode toggle selection
        // instead of reaching it.
        mItemClickListener = mView.getOnItemClickListener();
        mView.setOnItemClickListener(this);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_discard) {
                // Must run before clearSelection because it reads the selected positions; the
                // toast count is likewise taken before clearing.
                deleteNotifications();
                Toast.makeText(context, getSelectionCount() + " " + mActivity.getString(R.string.items_deleted), Toast.LENGTH_LONG).show();
                clearSelection();
                // Finishing the mode calls onDestroyActionMode, which clears the selection again
                // and restores the saved click listener.
                mode.finish();                
                BusProvider.getInstance().post(updateBadgeEvent());
                updateFragment();
        } else {
                handled = false;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        clearSelection();
        mView.setOnItemClickListener(mItemClickListener);
        mMode = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMode != null) {
            if (isChecked(position)) {
                removeSelection(position);
                // The tapped row still shows the highlight, so it is reset here rather than
                // waiting for a redraw.
                view.setBackgroundResource(R.drawable.sel_gray);
            } else {
                setNewSelection(position);
            }
            mMode.setTitle(getSelectionCount() + " " + mActivity.getString(R.string.item_selected));
        } else if (mItemClickListener != null) {
            mItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // mMode is set before forwarding, so onItemClick takes the selection branch and selects
        // the pressed row; a long press while the mode is active returns false and is not
        // consumed.
        if (mMode == null) {
            mMode = mActivity.startSupportActionMode(this);
            onItemClick(parent, view, position, id);
            return true;
        }
        return false;
    }
    
    private void deleteNotifications() {
    	// With no selection, the facade is not called.
    	if(mSelection.size() > 0) {    		    		
        	long [] ids = new long[mSelection.size()];
        	for(int i=0; i<mSelection.size(); i++) {
        		// Field 2 is the id: a selected item "Alert#Disk full#42#0" contributes 42, and a
        		// non-numeric field throws NumberFormatException.
        		ids[i] = Long.parseLong(listItems[mSelection.get(i)].split("#")[2]);
        	}  
        	FacadeNotifications.deleteNotification(ids);
    	} 
    }
    
    private void updateFragment() {
		Fragment mFragment;
		String fragmentTag;
		mFragment = NotificationsFragment.getInstance(1, -1L);
		fragmentTag = NotificationsFragment.class.getSimpleName();
		FragmentManager fragmentManager = parent.getSupportFragmentManager();
		// Replaces whatever is in content_frame with a new NotificationsFragment tagged by its
		// simple class name.
		fragmentManager.beginTransaction().setCustomAnimations(R.anim.lef_in, R.anim.lef_out).replace(R.id.content_frame, mFragment, fragmentTag).commit();
	}
    
    @Produce  
    public UpdateBadgeEvent updateBadgeEvent() {
    	return new UpdateBadgeEvent(NotificationsManager.getInstance(context).getTotalUnreadNotifications());
    }

}
