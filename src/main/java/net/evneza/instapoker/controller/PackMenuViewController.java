/*
 * Shows a swipeable gallery of packs for one menu type (bonus packs, the user's purchased packs,
 * or packs not yet purchased) and keeps PackListDataSource's current pack in step with the
 * selected item. createLayout inflates the menu and starts GenerateLayout, an AsyncTask that
 * builds one PackEntryCell per pack in the background and adds each to the gallery on the UI
 * thread while its art loads. Gallery callbacks update the name, author and two buttons, whose
 * labels and actions depend on the menu type, and pass actions to the activity through the
 * callbacks cast in onAttach. A back stack listener re-applies the selected pack's art on some
 * stack changes, and onDestroy cancels image loads and unregisters that listener.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.PerfomanceDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.CustomTextView;
import net.evneza.instapoker.view.GalleryView;
import net.evneza.instapoker.view.GetMorePacksView;
import net.evneza.instapoker.view.PackEntryCell;
import net.evneza.instapoker.view.PackMenuLoadingDialog;

public class PackMenuViewController extends BaseViewController implements GalleryView.GalleryViewListener
{
    public static final String TAG = "IP-PackMenuViewController";
    
    // UI
    public GalleryView gallery;
    public CustomTextView nameText;
    public CustomTextView authorText;
	public Button leftButton;
	public Button rightButton;
    /**
     * Static, so every instance shares it; a new menu sets it back to its first pack. onGalleryChange
     * compares against it to refresh labels only when the selection actually changes.
     */
    public static Integer currentIndex = 0;
    public static DialogFragment dialog;
    
    // App data
    public List<PackModel> packs = null;
    /**
     * Counts every call to handleBackStackChange, including calls that change nothing.
     */
    public Integer backStackChangeCount = 0;
    /**
     * The running layout task, kept so the back button can cancel it; stays null when the pack
     * list is empty.
     */
    public GenerateLayout layoutGenerator = null;
    public FragmentManager.OnBackStackChangedListener backStackListener = null;
	public PackEntry.MenuType menuType;
    /**
     * Index most recently reported by the gallery, updated even when the labels are not refreshed;
     * onPostExecute uses it to fill in the labels.
     */
    public int selectedIndex;
    
    // Controller data
	public String menuTypeKey = "menuTypePackMenuView";
	public PlayPackCallback playPackCallback;
    public HomeViewController.HomeScreenButtonCallback homeCallback;
    public HandMenuViewController.PlayHandCallback playHandCallback;
    /**
     * Dismissed by the first cell added to the gallery, or straight away when there are no packs.
     */
    public PackMenuLoadingDialog loadingDialog;

	/**
	 * Implemented by the host activity, which onAttach checks by casting.
	 */
	public interface PlayPackCallback
	{
		void showPackDetails();
		void showHandMenu(HandEntry.HandMode handMode);
	}

    public PackMenuViewController() {}
    
    public PackMenuViewController(Context context, PackEntry.MenuType menuType, Activity activity, PackMenuLoadingDialog dialog)
    {
        super(context, activity);
        loadingDialog = dialog;
		this.menuType = menuType;
		selectedIndex = 0;
		currentIndex = 0;
		// Store mode and any type other than bonus or My Packs fall through to the non-purchased
		// list.
		if (menuType == PackEntry.MenuType.BONUS_MODE)
		{
			packs = PackListDataSource.getBonusPacks();
		}
		else if (menuType == PackEntry.MenuType.MY_PACKS_MODE)
		{
			packs = PackListDataSource.getPurchasedPacks();
		}
		else
		{
			packs = PackListDataSource.getNonPurchasedPacks();
		}

        if (packs != null && packs.size() > 0)
        {
            // Making the first pack current up front lets the buttons act before the gallery
            // reports a change; GenerateLayout also builds no cells while there is no current
            // pack.
            PackListDataSource.setCurrentPackEntry(packs.get(0));
        }
    }
    
    public static void notifyBackStackChanged(PackMenuViewController controller)
    {
        controller.handleBackStackChange();
    }
    
    @Override
    public void addBackButton()
    {
        navBar.addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				// The nav bar is disabled first so repeated taps cannot start more pops.
				navBar.setEnabled(false);
                try
                {
                    // With an empty pack list layoutGenerator is null and the resulting exception
                    // is swallowed.
                    if (layoutGenerator.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        layoutGenerator.cancel(true);
                    }
                }
                catch (Exception e) {}
                
                FragmentManager manager = activity.getFragmentManager();
                // popBackStack is asynchronous, so the entry count does not shrink during the loop
                // and one pop is queued per entry, emptying the back stack.
                for (Integer i = 0; i < manager.getBackStackEntryCount(); i++)
                {
                    manager.popBackStack();
                }
            }
        });
    }
    
    /**
     * Cells are created in doInBackground and sent one at a time through publishProgress, so
     * onProgressUpdate adds each to the gallery on the UI thread; onPostExecute then finishes the
     * gallery and labels. The layout given to the constructor is the one used, not the execute
     * arguments.
     */
    public class GenerateLayout extends AsyncTask<RelativeLayout, PackEntryCell, Void>
    {
        public RelativeLayout layout = null;
        
        public GenerateLayout(RelativeLayout layout)
        {
            this.layout = layout;
        }
        
        @Override
        public Void doInBackground(RelativeLayout... layout)
        {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            List<PackEntryCell> avatarImagesToCache = new ArrayList<PackEntryCell>();
            // With no current pack nothing is built and the gallery stays empty.
            if (PackListDataSource.getCurrentPackEntry() != null)
			{
                Integer count = 0;
                for (PackModel pack: packs)
				{
                    // After cancel the loop keeps running but skips every remaining pack.
                    if (isCancelled()) continue;
                    String loadingText = "Loading " + pack.getName();
					try
                    {
	                    PackEntryCell entryCell = new PackEntryCell(context, pack, activity, menuType, gallery);
					
						// The first cell gets no overlay, the second a 0.5 overlay and every later
						// one 1.0, so with four packs the overlays are none, 0.5, 1.0, 1.0.
						if (count == 1) entryCell.setOverlay(0.5f);
						else if (count > 1) entryCell.setOverlay(1.0f);
						
                        publishProgress(entryCell);
                        // count rises only after a cell was published, so a pack whose cell failed
                        // does not shift the overlays of the ones after it.
                        count++;
					}
					catch (Exception e)
					{
                        String message = "Exception: " + Log.getStackTraceString(e);
                    }
                }
			}
			
            return null;
        }
        
        @Override
        public void onPostExecute(Void result)
        {
			// Runs after the published cells have been added, so in My Packs mode the Get More
			// Packs view is the gallery's last child.
			if (menuType == PackEntry.MenuType.MY_PACKS_MODE)
			{
				gallery.addView(new GetMorePacksView(context));
			}
			else if (menuType == PackEntry.MenuType.STORE_MODE && packs.get(selectedIndex).getPackType() == PackModel.PackType.PACK_BUNDLE)
			{
                rightButton.setVisibility(View.GONE);
			}
            
            try
            {
                // Writes the selected pack's name and author into the labels; any failure is
                // swallowed.
                TextView nameTV = (TextView) layout.findViewById(R.id.pack_details_name);
                TextView authorTV = (TextView) layout.findViewById(R.id.pack_details_author);
                nameTV.setText(packs.get(selectedIndex).getName());
                authorTV.setText(packs.get(selectedIndex).getAuthor());
            }
            
            catch (Exception e)
            {
                String message = "Could not write to the layout e = " + e.toString();
            }
        }
        
        @Override
        public void onProgressUpdate(PackEntryCell... entryCell)
        {
            // Runs on the UI thread for each published cell, in pack order.
            PackMenuViewController.this.gallery.addView(entryCell[0]);
            
            SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                }
            };
            ImageLoader imageLoader = ImageLoader.getInstance();
            new ApiController(InstaPokerActivity.instance);
            // The art is loaded asynchronously from a URL built from the pack's image name and
            // shown in the cell itself.
            imageLoader.displayImage(ApiController.buildImageUrl(entryCell[0].pack.getImage_name()), entryCell[0], imageLoadingListener);

            try
            {
                // Only the first update finds the dialog visible, so loading closes as soon as one
                // pack is shown.
                if (loadingDialog.isVisible())
                {
                    loadingDialog.dismiss();
                }
            }
            catch (Exception e)
            {
                String message = "set name author exception " + e.toString();
            }
        }
    }
    
    @Override
    public void onGalleryChange(float offset, int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        // Labels and buttons are refreshed only when the index actually changes; the text fade
        // below runs on every call.
        if (currentIndex != selectedIndex)
        {
            currentIndex = selectedIndex;
            try
            {
                // The Get More Packs tile has no pack, so labels and both buttons are hidden for
                // it and the current pack is left unchanged.
                if (!(gallery.getChildAt(selectedIndex) instanceof GetMorePacksView))
                {
                    nameText.setVisibility(View.VISIBLE);
                    authorText.setVisibility(View.VISIBLE);
                    // Bundles never show the right-hand button, which is Practice or Preview
                    // depending on the menu type.
                    if (packs.get(selectedIndex).getPackType() == PackModel.PackType.PACK_BUNDLE)
                    {
                        rightButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                    leftButton.setVisibility(View.VISIBLE);
                    authorText.setText(packs.get(selectedIndex).getAuthor());
                    authorText.resizeText();
                    nameText.setText(packs.get(selectedIndex).getName());
                    nameText.resizeText();
                    nameText.getMaxTextSize();
                    // Makes the newly selected pack current for Details, Play and Preview.
                    PackListDataSource.setCurrentPackEntry(packs.get(selectedIndex));
                }
                else
                {
                    authorText.setVisibility(View.INVISIBLE);
                    nameText.setVisibility(View.INVISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception e) {}
        }
        
        // Text fades out over the first half of a swipe: offset 0 gives alpha 255, offset 0.25
        // gives 255 × 0.5 = 127, and any offset of 0.5 or more gives 0.
        int textAlpha = (int)(255 * Math.max(0.0F, 1.0F - (offset * 2.0F)));
        nameText.setTextColor(Color.argb(textAlpha, 255, 255, 255));
        // The author text keeps the RGB of its colour resource; only its alpha fades.
        int authorColor = context.getResources().getColor(R.color.pack_menu_author_text);
        authorText.setTextColor(Color.argb(textAlpha, Color.red(authorColor), Color.green(authorColor), Color.blue(authorColor)));
    }
    
    @Override
    public void onActivate(int index)
    {
        String message = "Activated child = " + index;
        // Activating the Get More Packs tile leaves this menu and asks the home callback to open
        // the hand packs with false.
        if (gallery.getChildAt(index).getClass().equals(GetMorePacksView.class))
        {
            // Go to the menu
            getFragmentManager().popBackStack();
            homeCallback.getHandPacksSelected(false);
        }
        else
        {
            // My Packs opens the play menu, store and bonus open pack details, and any other type
            // does nothing.
            if (menuType == PackEntry.MenuType.MY_PACKS_MODE)
            {
                openPlayMenu();
            }
            else if (menuType == PackEntry.MenuType.STORE_MODE || menuType == PackEntry.MenuType.BONUS_MODE)
            {
                openPackDetails();
            }
        }
    }
    
    public void openPackDetails()
    {
        playPackCallback.showPackDetails();
    }
    
    public void previewFirstHand()
    {
        // Looks up the first hand of the current pack, makes it the current hand entry and plays
        // it in preview mode.
        HandMenuEntry firstHand = new PackHandDataSource(context).getFirstHandEntryForPackId(PackListDataSource.getCurrentPackEntry().getId());
        PackListDataSource.setCurrentHandEntry(firstHand);
        playHandCallback.playCurrentHand(HandEntry.HandMode.HAND_PREVIEW_MODE);
    }

    public void openPlayMenu()
	{
        // Pack-to-game timing starts here only when timing is switched on for the activity.
        if (InstaPokerActivity.TIMING) PerfomanceDataSource.startTimingGameEntry();
        playPackCallback.showHandMenu(HandEntry.HandMode.HAND_PLAY_MODE);
    }
	
	public void openPracticeMenu()
	{
		playPackCallback.showHandMenu(HandEntry.HandMode.HAND_PRACTICE_MODE);
	}
    
    @Override
    public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// With saved state, the menu type and pack list are rebuilt first; the layout is inflated
		// either way.
		if (savedInstanceState != null)
		{
			menuType = PackEntry.MenuType.valueOf(savedInstanceState.getString(menuTypeKey));
			if (menuType == PackEntry.MenuType.BONUS_MODE)
			{
				packs = PackListDataSource.getBonusPacks();
			}
			else if (menuType == PackEntry.MenuType.MY_PACKS_MODE)
			{
				packs = PackListDataSource.getPurchasedPacks();
			}
			else
			{
				packs = PackListDataSource.getNonPurchasedPacks();
			}        

			if (packs != null && packs.size() > 0)
			{
				PackListDataSource.setCurrentPackEntry(packs.get(0));
			}
		}

        RelativeLayout layout = null;
            if ((layout = (RelativeLayout) inflater.inflate(R.layout.pack_menu_layout, container, false)) != null)
            {
                gallery = (GalleryView) layout.findViewById(R.id.pack_menu_gallery);
                // This controller receives the gallery's change and activate callbacks.
                gallery.setGalleryViewListener(this);

                // The task starts only when there are packs; otherwise layoutGenerator stays null.
                if (packs.size() > 0)
                {
                    layoutGenerator = new GenerateLayout(layout);
                    layoutGenerator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                nameText = (CustomTextView) layout.findViewById(R.id.pack_details_name);
				nameText.resizeText();
                authorText = (CustomTextView) layout.findViewById(R.id.pack_details_author);
				authorText.resizeText();
				leftButton = (Button) layout.findViewById(R.id.pack_menu_left_button);
				rightButton = (Button) layout.findViewById(R.id.pack_menu_right_button);

                addTopBar(layout);
                navBar.setLogoTitle();
                addBackButton();
				
                // My Packs gets Play and Practice buttons; store and bonus get Details and
                // Preview, each type with its own title image.
                if (menuType == PackEntry.MenuType.MY_PACKS_MODE)
                {
                    navBar.setLogoImageResource(R.drawable.play_now_title);
                    leftButton.setText("Play");
					leftButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							openPlayMenu();
						}
					});
					rightButton.setText("Practice");
					rightButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							openPracticeMenu();
						}
					});
                }
				else if (menuType == PackEntry.MenuType.STORE_MODE || menuType == PackEntry.MenuType.BONUS_MODE)
				{
                    navBar.setLogoImageResource(menuType == PackEntry.MenuType.STORE_MODE ? R.drawable.get_packs_title : R.drawable.redeem_coins_title);
                    leftButton.setText("Details");
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            openPackDetails();
                        }
                    });
                    rightButton.setText("Preview");
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            previewFirstHand();
                        }
                    });
                }
  
                // With no packs the loading dialog closes at once, a message replaces the name and
                // both buttons are disabled and greyed; failures are swallowed.
                if (packs.size() == 0)
                {
                    try
                    {
                        loadingDialog.dismiss();
                        nameText.setText("No more packs available.");
                        leftButton.setEnabled(false);
                        rightButton.setEnabled(false);
						Utils.greyButton(leftButton, false);
						Utils.greyButton(rightButton, false);
                    }
                    catch (Exception e) {}
                }
            }
		
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle bundle)
	{
		super.onViewCreated(view, bundle);
		
        // A view created again replaces the listener of the view before it.
        if (backStackListener != null)
        {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        // Forwards each back stack change to handleBackStackChange.
        this.backStackListener = new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                notifyBackStackChanged(PackMenuViewController.this);
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
		// Saved by enum name so createLayout can restore it with valueOf.
		savedInstanceState.putString(menuTypeKey, menuType.name());
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try
		{
			// The activity must implement all three callback interfaces, or attaching fails with a
			// ClassCastException.
			this.playPackCallback = (PlayPackCallback) activity;
            this.playHandCallback = (HandMenuViewController.PlayHandCallback) activity;
            this.homeCallback = (HomeViewController.HomeScreenButtonCallback) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement PlayPackCallback");
		}
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Pending image loads are cancelled for each pack cell so they do not complete into
            // views that are being removed.
            for (Integer i = 0; i < gallery.getChildCount(); i++)
            {
                View childView = gallery.getChildAt(i);
                if (childView instanceof PackEntryCell)
                {
                    ImageView avatarImage = ((PackEntryCell)childView).packArtImageView;
                    ImageLoader.getInstance().cancelDisplayTask(avatarImage);
                }
            }
            gallery.removeAllViews();
            // Unregistering stops back stack changes from reaching this destroyed controller.
            if (backStackListener != null)
            {
                getFragmentManager().removeOnBackStackChangedListener(backStackListener);
                backStackListener = null;
            }
        } catch (Exception e)
        {
			String message = "onDestroy exception: " + e.toString();
        }
    }
    
    // Called whenever the back stack changes. On every second change while this
    // menu is on top of the back stack, the current pack's art image is set again.
    public final void handleBackStackChange()
    {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0)
        {
            int stackHeight = getFragmentManager().getBackStackEntryCount();
            // Acts only when the top back stack entry was added under this class's simple name.
            if ((getFragmentManager().getBackStackEntryAt(stackHeight - 1)).getName().equals(PackMenuViewController.class.getSimpleName()))
            {
                // The count is checked before it rises, so the first two calls (counts 0 and 1) do
                // nothing, the third (count 2) resets the art, then the fifth, seventh and so on.
                if ((backStackChangeCount % 2 == 0) && backStackChangeCount > 0)
                {
                    try
                    {
                        // currentIndex is the gallery child index of the selected pack, whose art
                        // image is set again.
                        PackEntryCell cell = (PackEntryCell)gallery.getChildAt(currentIndex);
                        cell.setImageBitmap(cell.packArtImage);
                        String message = "backstackChanged setting packArtImage for " + cell.pack.getWebName();
                    }
                    catch (Exception e)
                    {
                        String message = "backstackChanged exception: " + e.toString();
                    }
                }
            }
        }
        // Raised on every call, whether or not this menu is on top.
        backStackChangeCount++;
    }
}
