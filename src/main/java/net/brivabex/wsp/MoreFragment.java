/*
 * Fills the "more" tab. It shows the installed version name and wires the icons and rows to
 * outward actions: sharing the app, a social page, the store listing, the app page, a website, the
 * policy page and a purchase button. The purchase button is wired only when the layout contains
 * one, and forwards to MainActivity.purchase. Each listener calls getActivity() at tap time rather
 * than holding on to an activity.
 */
package net.brivabex.wsp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.brivabex.app.UpdateInfo;
import net.brivabex.util.AppLinks;
import net.brivabex.util.SocialLinks;

public class MoreFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        TextView version = rootView.findViewById(R.id.textViewVersion);

        // The version name comes from UpdateInfo.fromPackage for the hosting activity.
        version.setText(UpdateInfo.fromPackage(getActivity()).versionName);

        rootView.findViewById(R.id.imageViewShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.shareApp(getActivity());
            }
        });

        rootView.findViewById(R.id.imageViewFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openFacebookPage(getActivity(), "examplepage");
            }
        });

        rootView.findViewById(R.id.imageViewGooglePlayStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.openPlayStore(getActivity());
                // The toast appears alongside the store opening, as feedback that something is
                // loading.
                Toast.makeText(getActivity(), "Google Play apps...", Toast.LENGTH_LONG).show();
            }
        });

        rootView.findViewById(R.id.viewAppInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.openAppPage(getActivity());
                Toast.makeText(getActivity(), getString(R.string.check_update), Toast.LENGTH_LONG).show();
            }
        });

        rootView.findViewById(R.id.viewWebUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http URI lets the system pick a browser. startActivity
                // throws ActivityNotFoundException if none can handle it.
                Intent openWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appsite.example"));
                startActivity(openWeb);
            }
        });

        View btnPurchase = rootView.findViewById(R.id.buttonPurchase);
        // The null check lets layouts without a purchase button reuse this fragment.
        if (btnPurchase != null) {
            // The cast requires the host to be MainActivity.
            btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).purchase();
                }
            });
        }

        rootView.findViewById(R.id.textViewDisclaimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy address comes from a string resource, so it can change without code
                // changes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.web_policy)));
                startActivity(intent);
            }
        });

        return rootView;
    }
}
