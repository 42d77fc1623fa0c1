/*
 * A placeholder adapter that starts with no items. Every row it shows, whatever its position, is a
 * fresh hand_cell_loading view, and how many rows appear depends on items added later.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandMenuEntry;

public class HandViewRowLoadingAdaptor extends ArrayAdapter<HandMenuEntry>
{
	public final Context     context;

	public HandViewRowLoadingAdaptor(Context context)
	{
		// hand_cell_xml is only the base class's default row resource; getView never inflates it.
		super(context, R.layout.hand_cell_xml);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return inflater.inflate(R.layout.hand_cell_loading, parent, false);
	}
}
