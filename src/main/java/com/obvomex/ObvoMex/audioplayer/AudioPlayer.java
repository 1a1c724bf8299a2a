package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;

import com.obvomex.ObvoMex.audioplayer.exceptions.AudioListNullPointerException;

import java.util.List;

/**
 * The app's audio player: a playlist of Audio and the index playing, moved by next, previous and
 * direct picks, and played through an AudioPlayerService that reports to the given listener
 * (AudioPlayerInterface). It remembers whether the last move went backwards, so a locked song can
 * be skipped in the same direction.
 */
public class AudioPlayer {

    private final List<Audio> playlist;
    private final AudioPlayerService service;
    private Audio currentAudio;
    private int currentPlayingIndex;
    private boolean isPreviousAudio, isStarted;

    public AudioPlayer(Context context, List<Audio> playlist, AudioPlayerService.AudioPlayerServiceListener listener) {
        this.playlist = playlist;
        this.service = new AudioPlayerService(listener);
    }

    public void registerInvalidPathListener(AudioPlayerService.OnInvalidPathListener listener) {
        service.setInvalidPathListener(listener);
    }

    public List<Audio> getPlaylist() {
        return playlist;
    }

    public Audio getCurrentAudio() {
        return currentAudio;
    }

    public int getCurrentPlayingIndex() {
        return currentPlayingIndex;
    }

    public boolean isPreviousAudio() {
        return isPreviousAudio;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isPaused() {
        return service.isPaused();
    }

    private void checkPlaylist() {
        if (playlist == null || playlist.isEmpty()) throw new AudioListNullPointerException();
    }

    private void play(int index) {
        currentPlayingIndex = index;
        currentAudio = playlist.get(index);
        isStarted = true;
        service.play(currentAudio);
    }

    /** Plays the song at index, or with NOT_SUGGESTING_SONG_POSITION (-1) the one after the current. */
    public void nextAudio(int index) {
        checkPlaylist();
        isPreviousAudio = false;
        int next = index >= 0 ? index : (currentAudio == null ? 0 : currentPlayingIndex + 1);
        if (next >= playlist.size()) next = 0;
        play(next);
    }

    /** Plays the song at index, or with -1 the one before the current (the first stays first). */
    public void previousAudio(int index) {
        checkPlaylist();
        isPreviousAudio = true;
        int previous = index >= 0 ? index : currentPlayingIndex - 1;
        play(Math.max(0, Math.min(previous, playlist.size() - 1)));
    }

    public void playFromScratch(int index) {
        checkPlaylist();
        isPreviousAudio = false;
        play(Math.max(0, Math.min(index, playlist.size() - 1)));
    }

    /** Resumes the paused song, or starts the current one when none was prepared. */
    public void continueAudio() {
        checkPlaylist();
        if (!service.resume()) {
            play(currentAudio != null ? currentPlayingIndex : 0);
        }
    }

    public void pauseAudio() {
        service.pause(true);
    }

    public void pauseAudioSilently() {
        service.pause(false);
    }

    public int getSongDuration() {
        return service.getDuration();
    }

    public int getSongCurrentPosition() {
        return service.getCurrentPosition();
    }

    public void seekTo(int positionMs) {
        service.seekTo(positionMs);
    }

    public void skipForward(int byMs) {
        service.seekTo(service.getCurrentPosition() + byMs);
    }

    public void stopPlayer() {
        service.stop();
    }

    public void kill() {
        service.release();
        isStarted = false;
    }

    /** The first song becomes current without playing; continueAudio then starts it. */
    public void setFirstSongToPlay() {
        if (playlist.isEmpty()) return;
        service.stop();
        currentPlayingIndex = 0;
        currentAudio = playlist.get(0);
    }

    public void setCurrentAudio(int index) {
        if (index < 0 || index >= playlist.size()) return;
        currentPlayingIndex = index;
        currentAudio = playlist.get(index);
    }

    public void clearCurrentAudio() {
        service.stop();
        currentAudio = null;
        currentPlayingIndex = 0;
    }

    /** Empties the playlist; with isRemovePending the song playing stops too. */
    public void clearPlaylist(boolean isRemovePending) {
        playlist.clear();
        if (isRemovePending) clearCurrentAudio();
    }

    public void removeFromCurrentPlaylist(int index) {
        Audio removed = playlist.remove(index);
        renumber();
        updateCurrentPlayingIndex();
        if (index > 0 && currentAudio != null && currentAudio.equals(removed)) currentPlayingIndex = index - 1;
    }

    /** Moves the song at oldPosition to newPosition; the song playing keeps playing. */
    public void reorderSong(int newPosition, int oldPosition) {
        Audio audio = playlist.remove(oldPosition);
        playlist.add(Math.min(newPosition, playlist.size()), audio);
        renumber();
        updateCurrentPlayingIndex();
    }

    /** Finds the song playing again after the playlist changed. */
    public void updateCurrentPlayingIndex() {
        int index = currentAudio != null ? playlist.indexOf(currentAudio) : -1;
        currentPlayingIndex = Math.max(index, 0);
    }

    private void renumber() {
        for (int i = 0; i < playlist.size(); i++) playlist.get(i).setPosition(i);
    }
}
