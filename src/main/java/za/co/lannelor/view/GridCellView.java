/*
 * Shows a book's title as its text. Only the inflation constructor exists, so the view comes from
 * a layout, not from code, and a null pdf throws.
 */
package za.co.lannelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import za.co.lannelor.LannelorPDF;

/**
 * GridCellView shows one book of the library.
 *
 */
public class GridCellView extends TextView {

	public GridCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the book's title
	 * @param pdf {@link LannelorPDF} of this cell
	 */
	public void setLannelorPDF(LannelorPDF pdf) {
		setText(pdf.getTitle());
	}
}
