/*
 * Shows a list of video paths as full-page players in a ViewPager2, one VideoView per page. The
 * adapter inflates each page and passes its position to the holder, which loads that path, starts
 * playback once prepared, and wires a pause button, a seek bar and tap-to-toggle controls. Each
 * holder keeps two Handlers: one drives a once-per-second progress loop, the other a 5 s timer
 * that hides the controls. When a video finishes, the holder moves the pager to the next page,
 * wrapping to the first after the last. The path list is a static field, so every holder reads the
 * list from the most recently constructed adapter.
 */
package learn.studyapp.kerala.video.com.learningapp.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;
import java.util.Locale;

import learn.studyapp.kerala.video.com.learningapp.R;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {

    ViewPager2 viewPager;
    /**
     * Static so the static nested holder can read it; constructing another adapter replaces the
     * list seen by every holder, including holders of earlier adapters.
     */
    static List<String> mVideoItems;
    int startPosition;
    /**
     * Set to false after the first bind, so the jump to startPosition happens once per adapter
     * instance.
     */
    boolean firstBind=true;

    /**
     * position is the page to open on. It is used once, the first time any page is bound.
     */
    public VideosAdapter(ViewPager2 viewPager2, List<String> videoPaths, int position) {
        mVideoItems = videoPaths;
        viewPager = viewPager2;
        startPosition = position;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_videoplayer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // The pager jumps to startPosition on the first bind of any page. Once firstBind is
        // cleared, later binds just load the video.
        if (firstBind) {
              holder.setVideoData(position,viewPager);
              viewPager.setCurrentItem(startPosition,true);
              firstBind=false;
        } else {
            holder.setVideoData(position,viewPager);
        }
    }

    @Override
    public int getItemCount() {
        // Each page index passed to setVideoData is an index into this list, so the page count
        // must match its size.
        return mVideoItems.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoView mVideoView;
        ProgressBar mProgressBar;
        SeekBar seekBar;
        ImageView pause;
        LinearLayout showProgress;
        RelativeLayout relativeLayout;
        TextView current, total,txtnextvideo;
        /**
         * Two separate Handlers, so that clearing one queue with removeCallbacksAndMessages(null)
         * does not cancel the other's pending work.
         */
        Handler handler,mHandler;
        /**
         * Both are in milliseconds, as returned by VideoView, and are stored as doubles but cast
         * to int or long where used.
         */
        double current_pos,total_duration;
        /**
         * True while the controls are shown; the hide runnable and the tap handlers flip it.
         */
        boolean isVisible=true;


        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            mVideoView = itemView.findViewById(R.id.ep_video_view);
            mProgressBar = itemView.findViewById(R.id.spinnerVideoDetails);
            pause = itemView.findViewById(R.id.pause);
            seekBar = itemView.findViewById(R.id.seekbar);
            showProgress = itemView.findViewById(R.id.showProgress);
            current = itemView.findViewById(R.id.current);
            total = itemView.findViewById(R.id.total);
            relativeLayout=itemView.findViewById(R.id.relative);
            txtnextvideo=itemView.findViewById(R.id.txtnextvideo);
            mHandler=new Handler();
            handler=new Handler();

        }

        /**
         * Loads the video for position and wires its listeners. Every call replaces the holder's
         * progress loop and 5 s hide timer.
         */
        void setVideoData(final int position, ViewPager2 viewPager2) {

            if (mVideoItems != null) {
                if (mVideoItems.size() < 0) {
                    txtnextvideo.setVisibility(View.GONE);
                } else if (position < mVideoItems.size() - 1) {
                    txtnextvideo.setVisibility(View.VISIBLE);
                }
                else {
                    txtnextvideo.setVisibility(View.GONE);
                }
            }

            mVideoView.setVideoPath(mVideoItems.get(position));
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mProgressBar.setVisibility(View.GONE);
                    mp.start();

                    // Called only after preparation because the duration is not available before
                    // then.
                    setVideoProgress();

                    // Scale the view so the video fills it without distortion
                    float widthRatio = (float) mp.getVideoWidth() /
                            (float) mp.getVideoHeight();
                    float screenRatio = (float) mVideoView.getWidth() /
                            (float) mVideoView.getHeight();
                    // Example: a 1920x1080 video gives widthRatio 1.78, a 1080x1920 view gives
                    // screenRatio 0.5625, so scale is about 3.16 and only X is stretched; a
                    // narrower video gives scale below 1 and stretches Y by 1/scale instead.
                    float scale = widthRatio / screenRatio;
                    if (scale >= 1f) {
                        mVideoView.setScaleX(scale);
                        mVideoView.setScaleY(1f);
                    } else {
                        mVideoView.setScaleX(1f);
                        mVideoView.setScaleY(1f / scale);
                    }
                }
            });

            mVideoView.setOnCompletionListener(mp -> {
                // After completion, start() replays this video from the beginning, while the pager
                // then moves to another page.
                mp.start();

                pause.setImageResource(R.drawable.ic_baseline_pause_24);
                // Wraps around: with 3 items, finishing position 2 returns to page 0, and
                // finishing position 0 goes to page 1.
                if (position + 1 == mVideoItems.size()) {
                    viewPager2.setCurrentItem(0,true);

                } else {
                    viewPager2.setCurrentItem(position + 1,true);

                }
            });
            // The order matters: hideLayout sets the video view's click listener again, and a View
            // keeps only one OnClickListener, so tapping the video toggles the controls while only
            // the pause icon toggles playback.
            setPause();
            hideLayout();
        }

        public void setVideoProgress() {
            current_pos = mVideoView.getCurrentPosition();

            total_duration = mVideoView.getDuration();
            total.setText(timeConversion((long) total_duration));

            current.setText(timeConversion((long) current_pos));

            // The bar's units are milliseconds, so its progress can be passed straight to seekTo.
            seekBar.setMax((int) total_duration);

            // Clears ticks left from an earlier bind of this recycled holder, so only one progress
            // loop runs per holder.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        current_pos = mVideoView.getCurrentPosition();
                        current.setText(timeConversion((long) current_pos));
                        seekBar.setProgress((int) current_pos);
                        // Re-posts itself every second while the page is on screen. If an
                        // IllegalStateException is thrown, the loop stops because nothing re-posts it.
                        if (mVideoView.isAttachedToWindow()) handler.postDelayed(this, 1000);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the finger lifts; progress changes during a drag or from the
                    // loop do nothing.
                    current_pos = seekBar.getProgress();
                    mVideoView.seekTo((int) current_pos);
                }
            });
        }

        public String timeConversion(long value) {
            String time;

            // Example: 3725000 ms gives hrs 1, mns 62 % 60 = 2, scs 5000 / 1000 = 5, so
            // "01:02:05"; 125000 ms gives hrs 0 and so "02:05".
            int dur = (int) value;

            int hrs = (dur / 3600000);

            int mns = (dur / 60000) % 60;

            int scs = dur % 60000 / 1000;


            if (hrs > 0) {
                // Locale.US keeps the digits ASCII regardless of the device locale.
                time = String.format(Locale.US, "%02d:%02d:%02d", hrs, mns, scs);

            } else {
                time = String.format(Locale.US, "%02d:%02d", mns, scs);
            }

            return time;
        }

        public void setPause() {
            // Both listeners toggle playback and swap the icon, so the icon shows the action a tap
            // will perform next.
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        pause.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                    } else {
                        mVideoView.start();
                        pause.setImageResource(R.drawable.ic_baseline_pause_24);

                    }
                }

            });
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        pause.setImageResource(R.drawable.ic_baseline_play_arrow_24);

                    } else {
                        mVideoView.start();
                        pause.setImageResource(R.drawable.ic_baseline_pause_24);

                    }
                }
            });
        }
        /**
         * Controls hide 5 s after binding, which first cancels an earlier bind's pending hide. A tap
         * first cancels any pending hide. Hiding is immediate, and showing again re-arms the 5 s timer.
         */
        public void hideLayout() {
            mHandler.removeCallbacksAndMessages(null);
            // Each call creates a new runnable; the tap handlers remove only this instance, while
            // the call above clears those of earlier binds.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showProgress.setVisibility(View.GONE);
                    pause.setVisibility(View.GONE);
                    isVisible = false;
                }
            };
            mHandler.postDelayed(runnable,5000);
            // The layout and the video view get identical toggle logic, so a tap on either shows
            // or hides the controls.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.removeCallbacks(runnable);
                    if (isVisible) {
                        showProgress.setVisibility(View.GONE);
                        pause.setVisibility(View.GONE);
                        isVisible = false;
                    } else {
                        showProgress.setVisibility(View.VISIBLE);
                        pause.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(runnable,5000);
                        isVisible = true;
                    }
                }
            });
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.removeCallbacks(runnable);
                    if (isVisible) {
                        showProgress.setVisibility(View.GONE);
                        pause.setVisibility(View.GONE);
                        isVisible = false;
                    } else {
                        showProgress.setVisibility(View.VISIBLE);
                        pause.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(runnable,5000);
                        isVisible = true;
                    }
                }
            });

        }
    }
}
