/*
 * Shows the store page for the pack that PackListDataSource holds as current and runs its purchase
 * or preview. In STORE_MODE a SetPriceThread polls the in-app purchase service until a price
 * string arrives, then labels and enables the purchase button on the main thread; in other modes
 * the price is a rounded ProCoins amount. Purchases start from purchaseItem or the BONUS_MODE
 * confirmation, which show loadingDialog and begin an asynchronous purchase with this view as both
 * callbacks. Those callbacks dismiss the dialog and then open the hand menu, retry after a service
 * rebind, or show a failure popup.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.controller.HandMenuViewController;
import net.evneza.instapoker.controller.PackMenuViewController;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.InAppPurchaseService;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;

public class PackStoreDetailsView extends BaseViewController
  implements PackListDataSource.PackPurchaseCompleteCallback,
PackListDataSource.PackPurchaseFailedCallback
{
  public final static String TAG = "IP-PackStoreDetails";
  public PackMenuViewController.PlayPackCallback  playPackCallback;
  public HandMenuViewController.PlayHandCallback  playHandCallback;
  public View              rootView        = null;
  public ImageView         packImageView;
  public Button            purchaseButton;
  public Button            previewButton;
  public ImageButton       bioButton;
  public PackModel         packModel;
  public PopUpViewMenus    bioPopup        = null;
  /**
   * Set each time a purchase starts and dismissed by both purchase callbacks, which assume a
   * purchase began here.
   */
  public DialogFragment    loadingDialog;

  public PackEntry.MenuType    menuType;
  /**
   * Bundle key under which the enum name of menuType is saved and restored.
   */
  public String            menuTypeKey     = "menuType";

  /**
   * Polls for the pack's in-app price, retrying every 500 ms while no price is available. It stops
   * after one successful update or once stopRunning clears the flag.
   */
  public class SetPriceThread extends Thread
  {
    public boolean running = false;

    @Override
    public void run()
    {
      running = true;
      ArrayList<String> webNames = new ArrayList<String>();
      webNames.add(packModel.getWebName());

      while (running)
      {
        InAppPurchaseService purchaseService =
          InstaPokerActivity.instance.getInAppPurchaseService();

        HashMap<String, String> fetchedValue = purchaseService.getPurchasableItemsStringPrices(webNames);
        // A null map and a missing entry both count as not yet available and lead to the
        // sleep-and-retry branch.
        String priceItem = fetchedValue != null ? fetchedValue.get(packModel.getWebName()) : null;
        if(priceItem != null)
        {
          // Checked again because stopRunning may have been called during the fetch, in which case
          // the button is left untouched. For a price string of 1.99 the button reads Get for
          // 1.99.
          if (running)
          {
            final String priceLabel = priceItem;
            android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
            mHandler.post(new Runnable()
            {
              @Override
              public void run()
              {
                purchaseButton.setText("Get for " + priceLabel);
                purchaseButton.setEnabled(true);
              }
            });
            running = false;
          }
        }
        else
        {
          try
          {
            // An interrupted sleep is swallowed, and the loop simply fetches again.
            Thread.sleep(500);
          }
          catch(Exception e)
          {
            String s = "SetPriceThread exception on sleep " + e.toString();
          }
        }
      }
    }
    /**
     * Only clears the flag; the thread exits after its current fetch or sleep finishes.
     */
    public void stopRunning()
    {
      running = false;
    }
  }

  public SetPriceThread setPriceThread = null;

  public PackStoreDetailsView()
  {
    super();
  }

  public PackStoreDetailsView(Context context, Activity activity,
                              PackEntry.MenuType menuType)
  {
    super(context, activity);
    this.menuType = menuType;
    packModel = PackListDataSource.getCurrentPackEntry();
  }

  @Override
  public void addBackButton()
  {
    navBar.addBackButton(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        activity.getFragmentManager().popBackStackImmediate();
      }
    });
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // Both casts throw unless the host activity implements both callback interfaces.
    this.playHandCallback = (HandMenuViewController.PlayHandCallback)activity;
    this.playPackCallback = (PackMenuViewController.PlayPackCallback)activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    // The pack is not saved in the bundle, so it is re-read from PackListDataSource. menuType
    // comes back through valueOf on the name that onSaveInstanceState wrote.
    if (savedInstanceState != null)
    {
      packModel = PackListDataSource.getCurrentPackEntry();
      this.menuType = PackEntry.MenuType.valueOf(savedInstanceState.getString(menuTypeKey));
    }
    // Inflate the layout for this fragment
    rootView = inflater.inflate(
      R.layout.pack_store_details_layout, container, false);

    addTopBar((RelativeLayout) rootView);
    navBar.setLogoTitle();
    addBackButton();

    TextView packTitleText = (TextView) rootView
      .findViewById(R.id.pack_store_text_pack_title);
    TextView authorName = (TextView) rootView
      .findViewById(R.id.details_author_name_text);
    TextView packDetailsText = (TextView) rootView
      .findViewById(R.id.pack_store_text_pack_details);
    packImageView = (ImageView) rootView
      .findViewById(R.id.details_pack_image);

    ArrayList<String> packImageNames = new ArrayList<String>();
    packImageNames.add(packModel.getWebName());

    new PackDataSource(context).getPackArt(packModel.getImage_name(),
      packImageView, activity);

    TextView coinMaxEarn = (TextView) rootView
      .findViewById(R.id.details_label_coin_max_earn);

    packTitleText.setText(packModel.getName());
    authorName.setText(packModel.getAuthor());
    packDetailsText.setText(packModel.getDescription());
    coinMaxEarn.setText(packModel.getBonus().toString());

    LinearLayout earnUpToLayout = (LinearLayout) rootView
      .findViewById(R.id.earn_up_to_layout);

    bioButton = (ImageButton) rootView
      .findViewById(R.id.pack_store_details_button_bio_button);
    // INVISIBLE hides the button for packs with no bio text while keeping its space in the layout.
    if (packModel.getBio().isEmpty())
    {
      bioButton.setVisibility(View.INVISIBLE);
    }
    bioButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PackStoreDetailsView.this.showBioPopup(v);
        PackStoreDetailsView.this.setButtonAfterClick(bioButton);
      }
    });

    purchaseButton = (Button) rootView
      .findViewById(R.id.pack_store_details_button_purchase_button);
    purchaseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PackStoreDetailsView.this.setButtonAfterClick(purchaseButton);
        PackStoreDetailsView.this.confirmPurchase();
      }
    });

    // onCreateView can run again for the same fragment, such as on return from the back stack, so
    // any earlier price thread is stopped before a new one starts. The button stays disabled until
    // the thread posts a price.
    if (menuType == PackEntry.MenuType.STORE_MODE)
    {
      purchaseButton.setText("Fetching price");
      //if there is a previous one, stop it.
      if (setPriceThread != null)
      {
        setPriceThread.stopRunning();
        setPriceThread = null;
      }
      setPriceThread = new SetPriceThread();
      setPriceThread.start();
      purchaseButton.setTextColor(context.getResources().getColor(
        R.color.white));
      purchaseButton.setTypeface(Typeface.createFromAsset(context.getAssets(),
        "fonts/LucidaSans-Demi.ttf"));
      purchaseButton.setEnabled(false);
    }
    else
    {
      // ProCoins prices are rounded to whole coins, so a price of 149.6 shows as 150 ProCoins.
      purchaseButton.setText(Integer.valueOf(Math.round(packModel.getPrice()))+ " ProCoins");
      purchaseButton.setEnabled(true);
    }
    purchaseButton.setTextColor(Color.WHITE);

    previewButton = (Button) rootView
      .findViewById(R.id.pack_store_details_button_preview_button);
    previewButton.setTextColor(context.getResources().getColor(R.color.white));
    previewButton.setTypeface(Typeface.createFromAsset(context.getAssets(),
      "fonts/LucidaSans-Demi.ttf"));
    previewButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PackStoreDetailsView.this.setButtonAfterClick(previewButton);
        PackStoreDetailsView.this.playPreviewHand();
      }

    });

    LinearLayout offlineIndicator = (LinearLayout) rootView
      .findViewById(R.id.offline_indicator_details_layout);
    // Without a connection, both action buttons are hidden and the offline indicator is shown.
    // With one, the buttons are shown and the indicator is removed from the layout.
    if (!Utils.CheckInternet())
    {
      offlineIndicator.setVisibility(View.VISIBLE);
      offlineIndicator.setVisibility(View.VISIBLE);
      previewButton.setVisibility(View.INVISIBLE);
      purchaseButton.setVisibility(View.INVISIBLE);
    }
    else
    {
      offlineIndicator.setVisibility(View.GONE);
      offlineIndicator.setVisibility(View.GONE);
      previewButton.setVisibility(View.VISIBLE);
      purchaseButton.setVisibility(View.VISIBLE);
    }
    // Runs after the connectivity check, so bundles never show a preview button or the earn-up-to
    // row, even when online.
    if (packModel.isBundle())
    {
      previewButton.setVisibility(View.INVISIBLE);
      earnUpToLayout.setVisibility(View.INVISIBLE);
    }

    return rootView;
  }


  /**
   * Stops a running price thread while the fragment is paused; the reference to a thread that has
   * already finished is left as is.
   */
  @Override
  public void onPause()
  {
    super.onPause();

    if (setPriceThread != null)
    {
      if (setPriceThread.running)
      {
        setPriceThread.stopRunning();
        setPriceThread = null;
      }
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Passes the whole view tree to SettingsDataSource for its button-sound setup on every resume.
    if (rootView != null && rootView instanceof ViewGroup)
    {
      SettingsDataSource.setAllButtonsSounds((ViewGroup) rootView);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Only the mode is saved. The pack is restored from PackListDataSource, which purchaseItem and
    // playPreviewHand keep pointing at this pack.
    outState.putString(menuTypeKey, menuType.name());
  }
  @Override
  public void onStop()
  {
    super.onStop();
  }


  @Override
  public void packPurchaseComplete(PackModel packModel)
  {
    if (packModel != null)
    { // Purchase succeeded. Back to root Fragment.
      FragmentManager fragmentManager = InstaPokerActivity.instance
        .getFragmentManager();

      // popBackStack is asynchronous, so the count stays the same during the loop and one pop is
      // queued per entry, unwinding to the root; with three entries, three pops are queued.
      for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
      {

        fragmentManager.popBackStack();
      }
      loadingDialog.dismiss();

      // A bundle ends at the root screen. A single pack becomes current with its hand entries
      // loaded, and the activity opens its hand menu in play mode.
      if (packModel.getPackType() == PackModel.PackType.PACK_BUNDLE)
      {
        // just the dialog

      }
      else
      {
        // set new pack as current.
        PackListDataSource.setCurrentPackEntry(packModel);
        PackHandDataSource packHandDataSource = new PackHandDataSource(context);

        // get all the hands for that pack
        List<HandMenuEntry> handEntries = packHandDataSource
          .getHandEntriesForPackId(packModel.getId());

        // set the current HandEntries
        PackListDataSource.setCurrentHandEntries(handEntries);

        playPackCallback.showHandMenu(HandEntry.HandMode.HAND_PLAY_MODE);


      }
    }
    else
    { // Purchase failed.
      loadingDialog.dismiss();
      PopUpViewMenus dialog = new PopUpViewMenus(
        "Purchase failed...",
        null,
        "Sorry we could not complete the purchase at this time. Please try again later");

      dialog.addOkButton();
      dialog.show(this.getFragmentManager(), ("fail_popup"));

    }

  }

  public void setProgress(int progress)
  {
  }

  @Override
  public LinearLayout createLayout(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState)
  {

    return (LinearLayout) inflater.inflate(
      R.layout.pack_store_details_layout, container, false);
  }
  @Override
  public void packPurchaseFailed()
  {
    // SERVICE_REBOUND is cleared before retrying, so one rebind yields one retry. The retry is
    // posted to the main thread because purchaseItem shows a dialog.
    if(InAppPurchaseService.SERVICE_REBOUND)
    {
      InAppPurchaseService.SERVICE_REBOUND = false;

      loadingDialog.dismiss();

      android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          PackStoreDetailsView.this.purchaseItem();
        }
      });
    }
    else
    {
      loadingDialog.dismiss();
      PopUpViewMenus purchaseFailedPopup = new PopUpViewMenus("Purchase Failed", "In-App Purchases", "Unfortunately your Purchase could not be completed at this time.");
      purchaseFailedPopup.addOkButton();
      purchaseFailedPopup.show(this.activity.getFragmentManager(), "purchase_failed_popup");
    }

  }

  /**
   * Sets the current pack first, so PackListDataSource holds this pack during the purchase and for
   * any later restore of this fragment.
   */
  public void purchaseItem()
  {
    loadingDialog = new PackMenuLoadingDialog("Pack Purchase in Progress Please Wait..");
    loadingDialog.show(getFragmentManager(), "loadingDialog");

    PackListDataSource.setCurrentPackEntry(packModel);
    PackListDataSource packlistDataSource = new PackListDataSource(context);
    packlistDataSource.purchaseCurrentPackAsyc(menuType, packModel, this, this);
  }

  /**
   * STORE_MODE buys at once. BONUS_MODE checks the rounded price against the available ProCoins
   * and asks for confirmation first. Other modes do nothing.
   */
  private void confirmPurchase()
  {
    if(menuType == PackEntry.MenuType.STORE_MODE)
    {
      purchaseItem();
    }
    else if(menuType == PackEntry.MenuType.BONUS_MODE)
    {
      ScoreDataSource scoreDataSource = new ScoreDataSource(context);
      Integer availableCoins = scoreDataSource.getAvaliableCoins();
      Integer packPrice = Math.round(packModel.getPrice());

      // A balance equal to the price is enough: 150 coins buy a 150-coin pack, while 149 do not.
      if(availableCoins < packPrice)
      {
        PopUpViewMenus failDialog = new PopUpViewMenus("Not Enough ProCoins", null, "You have not earned enough ProCoins to redeem this Hand-Pack. Keep playing to earn more ProCoins.");
        failDialog.addCancelButton();
        failDialog.show(this.getFragmentManager(), "fail");
      }
      else
      {
        // Confirming repeats the steps of purchaseItem from inside the popup callback.
        Invokable okCallback = new Invokable()
        {
          @Override
          public void run(Object result)
          {
            PackStoreDetailsView.this.loadingDialog = new PackMenuLoadingDialog("Pack Purchase in Progress Please Wait..");
            PackStoreDetailsView.this.loadingDialog.show(getFragmentManager(), "loadingDialog");

            PackListDataSource.setCurrentPackEntry(PackStoreDetailsView.this.packModel);
            PackListDataSource packlistDataSource = new PackListDataSource(PackStoreDetailsView.this.context);
            packlistDataSource.purchaseCurrentPackAsyc(PackStoreDetailsView.this.menuType,
                                                       PackStoreDetailsView.this.packModel,
                                                       PackStoreDetailsView.this,
                                                       PackStoreDetailsView.this);
          }
        };

        String okText = "Are you sure you want to purchase this pack for " + Integer.valueOf(Math.round(packModel.getPrice())) + " ProCoins?";
        PopUpViewMenus successDialog = new PopUpViewMenus("Purchase", null, okText, okCallback );
        successDialog.addOkButton();
        successDialog.addCancelButton();
        successDialog.show(this.getFragmentManager(), "suc");
      }
    }
  }

  /**
   * The popup's callback dismisses whatever dialog it is handed, so pressing Ok closes the bio.
   */
  private void showBioPopup(View v) {

    Invokable clickCallBack = new Invokable()
    {
      @Override
      public void run(Object object)
      {
        if (object instanceof DialogFragment)
        {

          ((DialogFragment) object).dismiss();
        }
        else if(object instanceof PopUpViewMenus)
        {
          ((PopUpViewMenus) object).dismiss();
        }
      }

    };
    bioPopup = new PopUpViewMenus(packModel.getAuthor(), "Bio",
        packModel.getBio(), clickCallBack);
    bioPopup.setRetainInstance(false);
    bioPopup.addOkButton("Ok");
    bioPopup.show(getFragmentManager(), "bio_popup");
  }

  /**
   * The price thread is stopped first because the preview leaves this screen. The pack's first
   * hand then becomes current, and the host activity plays it in preview mode.
   */
  private void playPreviewHand() {

    //need to stop the setPriceThread
    if (setPriceThread != null)
    {
      if (setPriceThread.running)
      {
        setPriceThread.stopRunning();
        setPriceThread = null;
      }
    }

    PackListDataSource.setCurrentPackEntry(packModel);
    PackHandDataSource packHandDS = new PackHandDataSource(context);
    HandMenuEntry firstHand = packHandDS.getFirstHandEntryForPackId(PackListDataSource
      .getCurrentPackEntry().getId());
    PackListDataSource.setCurrentHandEntry(firstHand);
    playHandCallback.playCurrentHand(HandEntry.HandMode.HAND_PREVIEW_MODE);

  }
}
