/*
 * Timer screen for one chosen contact, built on BaseCallFragment. setupArguments assigns the
 * inherited database, the contact passed in by MainActivity.finishCall, and the layout resource.
 * createCallIntent builds the intent for the incoming call screen, carrying the call type, contact
 * and fragment name. After the base view is inflated, a banner ad is loaded into the layout's ad
 * view.
 */
package net.brivabex.wsp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import net.brivabex.ads.AdViewHelper;
import net.brivabex.config.RemoteConfig;
import net.brivabex.fakecalllib.BaseCallFragment;
import net.brivabex.fakecalllib.CallType;
import net.brivabex.fakecalllib.database.FakeCallDatabase;
import net.brivabex.fakecalllib.incoming.IncomingCallActivity;
import net.brivabex.fakecalllib.model.Contact;
import net.brivabex.wsp.incoming.IncomingCallFragment;

public class TimerFragment extends BaseCallFragment {

    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Looked up in the view returned by super, so the layout must contain R.id.adView.
        adView = rootView.findViewById(R.id.adView);
        loadBannerAd();

        return rootView;
    }

    @Override
    protected void setupArguments() {
        String dbPath = getString(R.string.app_db_name);
        // Integer.parseInt throws NumberFormatException if the version resource is not a whole
        // number.
        int dbVersion = Integer.parseInt(getString(R.string.app_db_version));

        database = new FakeCallDatabase(getActivity(), dbPath, dbVersion);
        // Reads the "contact" key set by MainActivity.finishCall; getArguments() must not be null
        // here.
        contact = (Contact) getArguments().getSerializable("contact");
        layoutResId = R.layout.fragment_makecall_timer;
    }

    @Override
    protected Intent createCallIntent(CallType callType) {
        Intent incomingCallIntent = new Intent(Intent.CATEGORY_LAUNCHER);
        incomingCallIntent.setClassName(getActivity().getPackageName(), IncomingCallActivity.class.getName());
        // NEW_TASK with CLEAR_TASK starts the incoming screen in a fresh task, clearing the
        // current one.
        incomingCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        incomingCallIntent.putExtra("callType", callType.toString());
        incomingCallIntent.putExtra("contact", contact);
        // Passes the class name of this app's IncomingCallFragment under "fragment".
        incomingCallIntent.putExtra("fragment", IncomingCallFragment.class.getName());
        return incomingCallIntent;
    }

    protected void loadBannerAd() {
        RemoteConfig remoteConfig = ((MainApplication) getActivity().getApplication()).getRemoteConfig();
        AdViewHelper adViewHelper = new AdViewHelper(getActivity(), remoteConfig);
        adViewHelper.setTestDeviceIds(getResources().getStringArray(R.array.adsTestDeviceIds));
        // The string and bool resources are passed as the banner's key and default value.
        adViewHelper.loadAdWithResource(adView, R.string.banner_makecall_timer, R.bool.banner_makecall_timer_defVal);
    }
}
