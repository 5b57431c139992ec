/*
 * Plays media files with one MediaPlayer per call, tracked in a static list so they can be queried
 * or stopped together. play builds an entry, and its prepare sets the data source and starts
 * asynchronous preparation. The prepared callback starts playback and raises playingCount. The
 * completion callback releases the player, closes its stream, lowers the count and prunes finished
 * entries. The public static methods synchronize on the class, and the callbacks take that lock
 * again through removeFinished.
 */
package app.translate;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import app.core.AppState;
import app.translate.RateHelper.RateKeys;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class SoundPlayer {
  protected static int playingCount = 0;
  protected static ArrayList<SoundPlayer.PlayerEntry> players = new ArrayList<>();

   static class PlayerEntry {
    final MediaPlayer player;

    FileInputStream fileStream = null;

    // 0 - active, 1 - finished (error or completed normally)
    public int finished = 0;

    public PlayerEntry() {
      player = new MediaPlayer();
    }

    private static void onPrepared(final MediaPlayer p) {
      p.start();
      SoundPlayer.playingCount++;
    }

    private void onCompletion(final MediaPlayer p) {
      p.release();
      try {
        this.fileStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      SoundPlayer.playingCount--;
      this.finished = 1;
      SoundPlayer.removeFinished();
    }

    /**
     * Returning false makes MediaPlayer call the completion listener next, so onCompletion also
     * runs for a failed player and releases it.
     */
    private boolean onError(final MediaPlayer p, final int what, final int extra) {
      this.finished = 1;
      return false;
    }

    public void prepare(String mediaFilePath) {
      player.setAudioAttributes(
          new AudioAttributes.Builder()
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .build());

      // A failed open only marks the entry and prepare carries on; play checks finished once
      // prepare returns.
      try {
        this.fileStream = new FileInputStream(mediaFilePath);
      } catch (Exception e) {
        e.printStackTrace();
        this.finished = 1;
      }
      try {
        Uri url = Uri.fromFile(new File(mediaFilePath));
        player.setDataSource(AppState.context, url);
      } catch (Exception ex) {
          this.finished = 1;
        ex.printStackTrace();
      }

      player.setOnPreparedListener(SoundPlayer.PlayerEntry::onPrepared);
      player.setOnCompletionListener(this::onCompletion);
      player.setOnErrorListener(this::onError);

      try {
        player.prepareAsync();
      } catch (Exception e) {
          this.finished = 1;
        e.printStackTrace();
      }
    }
  }


  public static synchronized void play(final String mediaFilePath) {
    SoundPlayer.removeFinished();

    // On Samsung and Amazon store builds every tracked player is stopped first, so only one sound
    // plays; other builds let sounds overlap. This runs before the path check, so an empty path
    // still stops playback on those builds.
    if (AppState.AppSettings.storeName.equals(RateKeys.storeSamsung)) {
        SoundPlayer.stopAll();
    }
    if (AppState.AppSettings.storeName.equals(RateKeys.storeAmazon)) {
        SoundPlayer.stopAll();
    }

    if (mediaFilePath == null || mediaFilePath.isEmpty()) {
        return;
    }

    final SoundPlayer.PlayerEntry e = new SoundPlayer.PlayerEntry();
    e.prepare(mediaFilePath);
    // Entries that failed synchronously are released and never tracked.
    if (e.finished == 1) {
        e.player.release();
        return;
    } // If it finished after prepare.
    SoundPlayer.players.add(e);
  }

  /**
   * An entry whose player throws, such as one already released, counts as not playing.
   */
  public static synchronized boolean isPlaying() {
    boolean playing = false;
    for (SoundPlayer.PlayerEntry e : SoundPlayer.players) {
      try {
        if (e.player.isPlaying()) {
          playing = true;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return playing;
  }

  /**
   * A null fileStream from a failed open throws inside its try and is only printed. The list is
   * then replaced and the count reset to 0.
   */
  public static synchronized void stopAll() {
    for (SoundPlayer.PlayerEntry e : SoundPlayer.players) {
      try {
        e.player.stop();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      e.player.release();
      try {
        e.fileStream.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    SoundPlayer.players = new ArrayList<>();
    SoundPlayer.playingCount = 0;
  }

  public static synchronized void removeFinished() {
    Iterator<SoundPlayer.PlayerEntry> iter = SoundPlayer.players.iterator();
    // Removing through the iterator avoids ConcurrentModificationException while the list is
    // walked.
    while (iter.hasNext()) {
      SoundPlayer.PlayerEntry p = iter.next();
      if (p.finished == 1) {
        iter.remove();
      }
    }
  }
}
