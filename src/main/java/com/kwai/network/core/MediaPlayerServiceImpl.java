/*
 * Adapts a MediaService.Player to the MediaPlayerService interface. The MediaService is fetched
 * from ServiceManager when the object is built, and the constructor asks it for a player. If the
 * service is absent the player stays null, and every method then does nothing or returns 0 or
 * false. The data source and listener hooks are set by casting the player to RiaidPlayer and
 * assigning its fields. The wrapped callbacks pass this adapter, not the raw player, to the
 * caller's listeners.
 */
package com.kwai.network.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.kuaishou.commercial.utility.ioc.ServiceManager;

import java.io.IOException;

public final class MediaPlayerServiceImpl implements MediaPlayerService {

    /**
     * Initialized before the constructor body runs, which is why the constructor can test it.
     */
    public final MediaService mediaService = ServiceManager.get(MediaService.class);
    public MediaService.Player player;

    public MediaPlayerServiceImpl(Context context) {
        if (mediaService != null) {
            player = mediaService.createPlayer(context);
        } else {
            AdLogger.error(
                "RiaidMediaPlayerServiceImpl",
                "riaid media player init failed, media service is null"
            );
        }
    }

    @Override
    public void setDataSource(String url, String manifest) {
        if (player != null) {
            try {
                // For url "a" and a manifest of null, isEmpty is true, so the type is URL; a
                // manifest of "" behaves the same.
                DataSource.Builder builder = new DataSource.Builder();
                builder.url = url;
                builder.manifest = manifest;
                // a non-empty manifest selects manifest playback, otherwise the url is used
                builder.type = !TextUtils.isEmpty(manifest) ? DataSource.Type.MANIFEST : DataSource.Type.URL;
                // If building the DataSource throws IOException, the assignment below is skipped,
                // so the player keeps whatever source it had, and the error is only logged.
                DataSource dataSource = new DataSource(builder);
                ((RiaidPlayer) player).dataSource = dataSource;
            } catch (IOException e) {
                AdLogger.logException(e);
                AdLogger.error(
                    "RiaidMediaPlayerServiceImpl", "setDataSource IOException, reason " + e
                );
            }
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public long getDuration() {
        // Without a player the duration and position getters report 0, and the size getters below
        // also report 0.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // The wrapping lambda hands this adapter to the listener instead of the player it was
        // called with.
        if (player != null) {
            ((RiaidPlayer) player).onPrepared = mp -> listener.onPrepared(MediaPlayerServiceImpl.this);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        if (player != null) {
            ((RiaidPlayer) player).onVideoSize =
                (mp, width, height, sarNum, sarDen) ->
                    listener.onVideoSizeChanged(MediaPlayerServiceImpl.this, width, height);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        if (player != null) {
            ((RiaidPlayer) player).onBuffering = (mp, percent) -> {
            };
        }
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        if (player != null) {
            ((RiaidPlayer) player).onCompletion = mp -> {
                // Only a LoopingCompletionListener counts, reports state 4 and loops.
                if (!(listener instanceof LoopingCompletionListener)) {
                    listener.onCompletion(MediaPlayerServiceImpl.this);
                    return;
                }
                LoopingCompletionListener completionListener = (LoopingCompletionListener) listener;
                // The count rises on every completion, including each one that restarts a loop;
                // e.g. with looping on, after three full plays completionCount is 3.
                completionListener.completionCount++;
                PlayerStateListener stateListener = completionListener.stateListener;
                // The state listener is optional, and state 4 is reported before any restart.
                if (stateListener != null) {
                    stateListener.onStateChanged(4);
                }
                // restart from the beginning when looping
                if (completionListener.looping) {
                    // Seeking to 0 before start makes the replay begin at the start; both calls go
                    // through this adapter's null-guarded methods.
                    seekTo(0L);
                    start();
                }
            };
        }
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (player != null) {
            ((RiaidPlayer) player).onSeekComplete =
                new MediaService.Player.OnSeekComplete() {
                };
        }
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        if (player != null) {
            ((RiaidPlayer) player).onError = (mp, what, extra) -> false;
        }
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        if (player != null) {
            ((RiaidPlayer) player).onInfo = (mp, what, extra) -> false;
        }
    }
}
