/*
 * Fragment whose view plays the bundled demo_camera raw video in a CustomVideoView, started as
 * soon as the view is created.
 */
package net.brivabex.fakecalllib;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brivabex.camera.CustomVideoView;

public class DemoVideoCameraFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_simple_video, container, false);
        // An android.resource Uri built from the package name and raw resource id points the
        // player at the clip packed inside the app.
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.demo_camera);

        CustomVideoView videoView = rootView.findViewById(R.id.simpleVideoView);
        videoView.setVideoURI(uri);
        videoView.setZOrderMediaOverlay(false);
        videoView.start();
        
		return rootView;
	}
}
