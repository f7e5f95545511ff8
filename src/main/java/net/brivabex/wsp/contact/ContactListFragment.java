/*
 * Shows the contact list through an adapter whose rows are contacts, an empty placeholder, or an
 * ad slot that switches between a native ad and an in-app purchase panel. The fragment takes its
 * database from the hosting MainActivity in onCreate, passes it to the adapter built in
 * getAdapter, and closes it in onDestroy, so getAdapter relies on onCreate having run first.
 * Clicks on a contact's call buttons go to the activity. When row 2 is first inflated, a two-step
 * spotlight tour is shown over the timer and then over the activity's fab, and a delayed task
 * switches the ad row a limited number of times.
 */
package net.brivabex.wsp.contact;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import net.brivabex.ads.NativeAdHelper;
import net.brivabex.fakecalllib.FakeCallApplication;
import net.brivabex.fakecalllib.contacts.ContactPhotos;
import net.brivabex.fakecalllib.contacts.ContactsFragment;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.util.Logger;
import net.brivabex.wsp.MainActivity;
import net.brivabex.wsp.R;

public class ContactListFragment extends ContactsFragment {
    /**
     * Set from the activity in onCreate, shared with the adapter, and closed when the fragment is
     * destroyed.
     */
    FakeCallDatabase contactStore;
    String logTag = "WAPP:CONTACT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means the fragment only works inside MainActivity; this must run before
        // getAdapter, which passes the store on.
        contactStore = ((MainActivity) getActivity()).getDatabase();
    }

    @Override
    public net.brivabex.fakecalllib.contacts.ContactAdapter getAdapter() {
        // Builds a new adapter on every call and also stores it in the inherited adapter field.
        adapter = new ContactAdapter((MainActivity) getActivity(), contactStore, this);
        return adapter;
    }

    @Override
    public void onDestroy() {
        // Skips closing when no store was ever assigned.
        if (contactStore != null) {
            contactStore.close();
        }
        super.onDestroy();
    }

    /**
     * Draws the three row kinds this fragment handles; the view type for each position comes from
     * the inherited getItemViewType.
     */
    class ContactAdapter extends net.brivabex.fakecalllib.contacts.ContactAdapter {
        LayoutInflater inflater;
        MainActivity activity;
        FakeCallDatabase contactStore;
        private NativeAdHelper adLoader;
        /**
         * Delay between ad-row switches: 60000 ms, one minute.
         */
        private final int refreshIntervalMs = 60000;
        /**
         * Shared by every AdRefreshTask chain of this adapter and never reset, so a chain started
         * later stops sooner.
         */
        private int refreshCount;
        /**
         * True shows the native ad and false shows the purchase panel; AdRefreshTask flips it, and
         * a failed ad load clears it.
         */
        boolean showNativeAd = true;
        /**
         * Holds the most recently inflated ad view, which is used to post the refresh task.
         */
        private View nativeAdView;
        private View purchaseView;

        public ContactAdapter(MainActivity activity, FakeCallDatabase contactStore, ContactsFragment fragment) {
            super(fragment);
            this.activity = activity;
            this.contactStore = contactStore;
            inflater = LayoutInflater.from(activity);
            adLoader = new NativeAdHelper(activity, ((FakeCallApplication)activity.getApplication()).getRemoteConfig());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Type 0 is a contact, 3 the ad slot and 4 the empty placeholder; any other type
            // returns convertView unchanged.
            int adapterType = getItemViewType(position);
            Logger.Formatted.log(logTag, "getting view at %d by type %d", position, adapterType);
            switch (adapterType) {
                case 0:
                    Contact contact = getContact(position);
                    Logger.log(logTag, "pos:" + position + " \t" + contact.toString());
                    // Child views are inflated and looked up only for new rows; recycled rows
                    // reuse the holder stored as their tag.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_contact, parent, false);
                        holder = new ViewHolder();
                        holder.photo = convertView.findViewById(R.id.imageViewPhoto);
                        holder.nameView = convertView.findViewById(R.id.idViewContactName);
                        holder.numberView = convertView.findViewById(R.id.idViewContactNumber);
                        holder.voiceCallButton = convertView.findViewById(R.id.idViewMakeVoiceCall);
                        holder.videoCallButton = convertView.findViewById(R.id.idViewMakeVideoCall);
                        holder.timerView = convertView.findViewById(R.id.idViewTimer);
                        convertView.setTag(holder);

                        // Because the tour is tied to inflation, it appears only when position 2
                        // is built without a recycled view, not on every bind.
                        if (position == 2) {
                            final SpotlightView.Builder builder = new SpotlightView.Builder(ContactListFragment.this.getActivity())
                                    .introAnimationDuration(400)
                                    .enableRevealAnimation(true)
                                    .performClick(true)
                                    .fadeinTextDuration(400)
                                    .headingTvColor(ContactListFragment.this.getResources().getColor(R.color.colorFab))
                                    .headingTvSize(32)
                                    .headingTvText("Timer")
                                    .subHeadingTvColor(Color.WHITE)
                                    .subHeadingTvSize(16)
                                    .subHeadingTvText("Schedule incoming fake call")
                                    .maskColor(Color.parseColor("#dc000000"))
                                    .target(holder.timerView)
                                    .lineAnimDuration(400)
                                    .lineAndArcColor(ContactListFragment.this.getResources().getColor(R.color.colorFab))
                                    .dismissOnTouch(true)
                                    .dismissOnBackPress(true)
                                    .enableDismissAfterShown(true)
                                    .usageId(ContactListFragment.this.getString(R.string.id_tour_contact)); //UNIQUE ID
                            // When the user taps the timer highlight, a second spotlight on the
                            // activity's fab follows, continuing the tour.
                            builder.setListener(new SpotlightListener() {
                                @Override
                                public void onUserClicked(String usageId) {
                                    new SpotlightView.Builder(ContactListFragment.this.getActivity())
                                            .introAnimationDuration(400)
                                            .enableRevealAnimation(true)
                                            .performClick(true)
                                            .fadeinTextDuration(400)
                                            .headingTvColor(ContactListFragment.this.getResources().getColor(R.color.colorFab))
                                            .headingTvSize(32)
                                            .headingTvText("Add new contact")
                                            .subHeadingTvColor(Color.WHITE)
                                            .subHeadingTvSize(16)
                                            .subHeadingTvText("Your own video\nor search YouTube video.")
                                            .maskColor(Color.parseColor("#dc000000"))
                                            .target(((MainActivity) ContactListFragment.this.getActivity()).fab)
                                            .lineAnimDuration(400)
                                            .lineAndArcColor(ContactListFragment.this.getResources().getColor(R.color.colorFab))
                                            .dismissOnTouch(true)
                                            .dismissOnBackPress(true)
                                            .enableDismissAfterShown(true)
                                            .usageId(ContactListFragment.this.getString(R.string.id_tour_fab)) //UNIQUE ID
                                            .show();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // Rebound on every call, so a recycled row always shows the contact now at
                    // this position.
                    holder.nameView.setText(contact.getName());
                    holder.numberView.setText(contact.getNumber());
                    // The contact is stored as the button's tag, so the activity's single click
                    // handler receives it along with the pressed view.
                    holder.voiceCallButton.setTag(contact);
                    holder.voiceCallButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.onClick(v);
                                }
                            });
                    holder.videoCallButton.setTag(contact);
                    holder.videoCallButton.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.onClick(v);
                                }
                            });
                    // R.drawable.userprofile is passed as the default image for the photo view.
                    ContactPhotos.setPhoto(activity, contactStore, holder.photo, R.drawable.userprofile, contact);
                    break;
                case 4:
                    // The placeholder has no data, so a recycled view is returned as is.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_contact_empty, parent, false);
                    }
                    break;
                case 3:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_native_ad, parent, false);
                        // The purchase button is handled by the activity's click listener.
                        convertView.findViewById(R.id.buttonPurchase).setOnClickListener(activity);
                        holder = new ViewHolder();
                        holder.adView = convertView.findViewById(R.id.adView);
                        adLoader.loadAdWithResource(holder.adView, R.string.native_contact_list, R.bool.native_contact_list);
                        // Set after the helper's own listener, which would otherwise replace it.
                        holder.adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                showNativeAd = false;
                            }
                        });
                        holder.purchaseView = convertView.findViewById(R.id.viewInappPurchase);
                        nativeAdView = holder.adView;
                        purchaseView = holder.purchaseView;
                        // Starts hidden; the visibility block below decides which of the two
                        // panels shows.
                        purchaseView.setVisibility(View.GONE);
                        // Schedules the first switch one minute after the ad row is first built.
                        nativeAdView.postDelayed(new AdRefreshTask(), refreshIntervalMs);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // Runs on every bind, so after notifyDataSetChanged from AdRefreshTask the new
                    // showNativeAd value takes effect here.
                    if (showNativeAd) {
                        holder.adView.setVisibility(View.VISIBLE);
                        holder.purchaseView.setVisibility(View.GONE);
                    } else {
                        holder.adView.setVisibility(View.GONE);
                        holder.purchaseView.setVisibility(View.VISIBLE);
                    }
                    // A new ad is requested every time the row is bound, including after each
                    // switch.
                    adLoader.requestAd(holder.adView);
                    break;
            }
            return convertView;
        }

        /**
         * Caches child views per row: contact rows fill the first six fields and ad rows the last
         * two.
         */
        class ViewHolder {
            ImageView photo;
            TextView nameView;
            TextView numberView;
            View voiceCallButton;
            View videoCallButton;
            View timerView;

            NativeExpressAdView adView;
            View purchaseView;
        }

        /**
         * Flips between the ad and the purchase panel, then posts itself again. Starting with
         * refreshCount at 0, the check passes at 0, 1 and 2 and fails at 3, so one chain runs four
         * times, a minute apart, before it stops.
         */
        class AdRefreshTask implements Runnable {
            @Override
            public void run() {
                // The chain ends once the fragment is gone.
                if (!isAdded()) return;
                showNativeAd = !showNativeAd;
                // Redraws the list so that getView reads the flipped showNativeAd for the ad row.
                notifyDataSetChanged();
                if (refreshCount++ < 3) {
                    nativeAdView.postDelayed(new AdRefreshTask(), refreshIntervalMs);
                }
            }
        }
    }


}
