/*
 * Shows a looping splash video while orders are fetched after login. onShowing hides the tabs and
 * the action bar, loads the logging-in layout, plays the splash video from the app's raw resources
 * and starts ConnectorOrders. Pressing back closes the whole activity.
 */
package sk.zalmezo.emp.ui.screens;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import sk.zalmezo.emp.ActivityEmp;
import sk.zalmezo.emp.R;
import sk.zalmezo.emp.requester.ConnectorOrders;
import sk.zalmezo.framework.ui.Screen;

public class ScreenLoggingIn extends Screen
{
    @Override
    public void onShowing()
    {
        super.onShowing();

        hideTopTabs();
        hideBottomTabs();

        ActivityEmp.getActivity().getSupportActionBar().hide();

        ActivityEmp.setContent(R.layout.screen_logging_in);

        final VideoView videoView = (VideoView) ActivityEmp.getView(R.id.video);
        videoView.setVideoURI(Uri.parse("android.resource://" + ActivityEmp.getActivity().getPackageName() + "/" + R.raw.splash_video));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer)
            {
                mediaPlayer.setLooping(true);
                // Playback restarts whenever a seek finishes.
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer2)
                    {
                        videoView.start();
                    }
                });

                videoView.start();
            }
        });

        // The request starts as soon as the screen is set up and does not wait for the video to be
        // prepared.
        new ConnectorOrders().start();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        ActivityEmp.getActivity().finish();
    }
}
