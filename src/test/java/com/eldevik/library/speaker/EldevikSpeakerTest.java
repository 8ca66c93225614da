/*
 * Checks the queueing rules of EldevikSpeaker against Robolectric's TextToSpeech shadow, binding
 * the engine by hand through its init listener. Prompts given before binding wait, a lower number
 * is more pressing, and a prompt already being spoken is not overtaken. release lets the waiting
 * prompts be spoken before shutdown, while forceRelease drops them.
 */
package com.eldevik.library.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.eldevik.library.sync.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EldevikSpeakerTest {

    @Test
    public void morePressingPromptsGoFirstAndReleaseLetsWhatWaitsBeSpoken() {
        EldevikSpeaker speaker = new EldevikSpeaker(MyApp.get());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speaker.speak("status", 3);
        speaker.speak("low cadence", 5);
        speaker.speak("bluetooth lost", 1);
        // Binding speaks the most pressing waiting prompt, bluetooth lost at 1, at once; finish at
        // 0 arrives later and so only heads the rest, giving 0, 3, 4, 5 after it.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is bound
        speaker.speak("kilometre", 4);
        speaker.speak("finish", 0);
        speaker.release();
        // Idling the main looper lets release work through the queue before the shutdown is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("bluetooth lost", "finish", "status", "kilometre", "low cadence"),
                engine.getSpokenTextList());
        assertTrue(engine.isShutdown());
    }

    @Test
    public void forceReleaseDropsWhatWaits() {
        EldevikSpeaker speaker = new EldevikSpeaker(MyApp.get());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speaker.speak("start", 2);
        speaker.speak("status", 3);
        // Start at 2 was spoken at once because the engine was already bound; status is still
        // waiting when forceRelease drops it, and a speak after shutdown reaches nothing.
        speaker.forceRelease();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start"), engine.getSpokenTextList());
        assertTrue(engine.isShutdown());
        speaker.speak("late", 0);
        assertFalse(engine.getSpokenTextList().contains("late"));
    }
}
