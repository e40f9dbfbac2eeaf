package za.co.lannelor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import za.co.lannelor.collectorseditioncookeryseries.R;
import za.co.lannelor.util.DeviceType;
import za.co.lannelor.view.GridCellView;

/**
 * FileAdapter defines the layout for each book cell shown in the library ListView
 *
 */
class FileAdapter extends ArrayAdapter<LannelorPDF> {

	/** Reference to the items in the ListView**/
	private ArrayList<LannelorPDF> mItems;
	/** Layout inflator **/
	private LayoutInflater mInflater;
	/** Reference to the main Activity class **/
	private LannelorMainActivity context;

	/**
	 * Class constructor
	 * @param context Reference to the Main Activity
	 * @param textViewResourceId resource ID
	 * @param mInflater Layout inflator
	 * @param items Reference to the LannelorPDF objects in the ListView
	 */
	public FileAdapter(LannelorMainActivity context, int textViewResourceId, LayoutInflater mInflater, ArrayList<LannelorPDF> items) {
		super(context, textViewResourceId, items);
		this.mItems = items;
		this.mInflater = mInflater;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row view is reused as is. A new one is inflated only when there is none,
		// using the large layout on tablets and the standard one otherwise.
		if (v == null) {
			if (DeviceType.isTabletDevice(this.context)) {
				v = this.mInflater.inflate(R.layout.book_image_title_display_large, null);
			} else {
				v = this.mInflater.inflate(R.layout.book_image_title_display, null);
			}
		}

		// position indexes mItems, which is the same list handed to the superclass, so both see
		// the same items and the same count.
		LannelorPDF f = this.mItems.get(position);

		GridCellView gridCell = v.findViewById(R.id.grid_cell_view);
		gridCell.setLannelorPDF(f);

		ImageView deleteIcon = v.findViewById(R.id.icon_delete);
		// Hidden on every bind, not only on inflate, because a recycled view may still show the
		// icon from the row it held before.
		deleteIcon.setVisibility(ImageView.INVISIBLE);

		return v;
	}

	/** DecimalFormat object for formatting numbers **/
	DecimalFormat df = new DecimalFormat("0.00");

}
