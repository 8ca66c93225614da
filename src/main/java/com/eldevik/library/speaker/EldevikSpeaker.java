/*
 * Keeps only one utterance inside the TextToSpeech engine at a time: speaking is set when one is
 * handed over and cleared when it finishes, so the next prompt is chosen from the priority queue
 * only then. Every state change runs under the object's lock, and ready, speaking, releasing and
 * released together decide whether speakNext hands over a prompt, waits, or shuts the engine down.
 */
package com.eldevik.library.speaker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;
import java.util.PriorityQueue;

/**
 * Speaks the ride's voice prompts through Android's TextToSpeech, one at a time. Waiting prompts are
 * taken by priority (0 first, then 1, ...), in arrival order within a priority, so a more important
 * prompt is never kept waiting behind less important ones. release() shuts the engine down once
 * everything waiting has been spoken; forceRelease() drops what waits and stops at once.
 */
public class EldevikSpeaker implements TextToSpeech.OnInitListener {
    private final TextToSpeech textToSpeech;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PriorityQueue<Prompt> waiting = new PriorityQueue<>();
    private long promptCount;
    private boolean ready;
    private boolean speaking;
    private boolean releasing;
    private boolean released;

    public EldevikSpeaker(Context context) {
        textToSpeech = new TextToSpeech(context, this);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                spoken();
            }

            @Override
            public void onError(String utteranceId) {
                spoken();
            }
        });
    }

    @Override
    public synchronized void onInit(int status) {
        // On a failed start ready stays false and speakNext hands nothing over; the released check
        // covers a forceRelease that came before init.
        if (status != TextToSpeech.SUCCESS || released) {
            return;
        }
        textToSpeech.setLanguage(Locale.CHINA);
        ready = true;
        speakNext();
    }

    public synchronized void speak(String text, int priority) {
        if (released || releasing) {
            return;
        }
        // promptCount gives each prompt its arrival number, which breaks ties within a priority.
        waiting.add(new Prompt(text, priority, promptCount++));
        speakNext();
    }

    /** Lets what waits be spoken, then shuts the engine down. */
    public synchronized void release() {
        releasing = true;
        // If the engine is not ready, is busy or has prompts waiting, shutdown happens later in
        // speakNext once the queue runs dry, including right after a late onInit.
        if (ready && !speaking && waiting.isEmpty()) {
            shutdown();
        }
    }

    /** Drops what waits and stops speaking now. */
    public synchronized void forceRelease() {
        waiting.clear();
        textToSpeech.stop();
        shutdown();
    }

    private void spoken() {
        // Utterance callbacks come on the engine's thread; the queue moves on on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (EldevikSpeaker.this) {
                    speaking = false;
                    speakNext();
                }
            }
        });
    }

    private void speakNext() {
        // released also keeps a queued spoken() callback from reaching a shut-down engine.
        if (!ready || speaking || released) {
            return;
        }
        Prompt prompt = waiting.poll();
        if (prompt == null) {
            if (releasing) {
                shutdown();
            }
            return;
        }
        speaking = true;
        // The utterance id is "prompt" plus the arrival number, such as prompt7, so it is unique
        // within one speaker.
        textToSpeech.speak(prompt.text, TextToSpeech.QUEUE_ADD, null, "prompt" + prompt.order);
    }

    private void shutdown() {
        if (!released) {
            released = true;
            textToSpeech.shutdown();
        }
    }

    private static class Prompt implements Comparable<Prompt> {
        final String text;
        final int priority;
        final long order;

        Prompt(String text, int priority, long order) {
            this.text = text;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Prompt other) {
            // Lower priority number first, then earlier arrival: (1, 3) waits behind (0, 9), and
            // (0, 4) goes before (0, 9).
            return priority != other.priority ? Integer.compare(priority, other.priority)
                    : Long.compare(order, other.order);
        }
    }
}
