/*
 * Pager adapter that builds one page per title, each showing the flag image at the same position.
 * It tells the help controller whether to show its next control: hidden on the last page and shown
 * on all others.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.evneza.instapoker.R;

public class ViewPagerAdapter extends PagerAdapter {
	public Context context;
	public String[] titles;
	public int[] flagResIds;
	public LayoutInflater inflater;
	public HelpController helpController;

	public ViewPagerAdapter(Context context, String[] titles, int[] flagResIds,	HelpController helpController) {
		this.context = context;
		this.titles = titles;
		this.flagResIds = flagResIds;
		this.helpController = helpController;
	}

	@Override
	public int getCount() {
		// flagResIds needs at least as many entries as titles, or instantiateItem fails on the
		// later positions.
		return titles.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cast assumes each page root is a RelativeLayout, since instantiateItem returns the
		// inflated viewpager_item.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.viewpager_item, container,
				false);

		ImageView imgflag;

		imgflag = (ImageView) itemView.findViewById(R.id.flag);
		imgflag.setImageResource(flagResIds[position]);

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove viewpager_item.xml from ViewPager
		((ViewPager) container).removeView((RelativeLayout) object);

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		super.setPrimaryItem(container, position, object);
		// With four titles, position 3 hides next and positions 0 to 2 show it.
		if(position == getCount()-1){
			helpController.hideNext();
		}else{
			helpController.showNext();
		}
	}

}
