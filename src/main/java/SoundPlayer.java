import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound resources (/res/<id>.mid) through javax.microedition.media Players: one music
 * track and one effect at a time. Nothing plays while disabled, and a failure to play is ignored.
 */
final class SoundPlayer {
    private boolean enabled = true;
    Player music;
    Player effect;

    /**
     * Replaces the current music; loops is the Player loop count (-1 = forever).
     */
    final void playMusic(int id, int loops) {
        stop(music);
        music = play(id, loops);
    }

    final void playEffect(int id, int loops) {
        stop(effect);
        effect = play(id, loops);
    }

    final void stopAll() {
        stop(music);
        stop(effect);
        music = null;
        effect = null;
    }

    final void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stopAll();
        }
    }

    private Player play(int id, int loops) {
        if (!enabled) {
            return null;
        }
        try {
            Player p = Manager.createPlayer(getClass().getResourceAsStream("/res/" + id + ".mid"),
                    "audio/midi");
            p.setLoopCount(loops);
            p.start();
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    private void stop(Player p) {
        if (p != null) {
            p.close();
        }
    }
}
