/*
 * Plays each coin animation type to its end under Robolectric and checks the order of the delegate
 * callbacks. play builds an AnimationView whose delegate records every callback by name and starts
 * the view from animationLoaded. It then drives the view for a fixed number of frames at a fixed
 * frame time. The test sets BaseView's context and scale and initializes the coin animations once,
 * before its first play call.
 */
package net.evneza.instapoker.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.evneza.instapoker.view.AnimationView.AnimationType;

@RunWith(RobolectricTestRunner.class)
public class AnimationViewTest {

    /**
     * Plays the animation the way GameEngine does (start on loaded) and records the callbacks.
     */
    public static List<String> play(AnimationType type) {
        final List<String> calls = new ArrayList<String>();
        // Each callback adds a fixed name, so the returned list records both the order and the
        // count of callbacks, with one "coin" per animationEvent.
        AnimationView view = new AnimationView(null, 0, 0, 480, 320, type, new AnimationView.AnimationViewDelegate() {
            @Override
            public void animationComplete(AnimationView v) {
                calls.add("complete");
            }

            @Override
            public void animationEvent(AnimationView v) {
                calls.add("coin");
            }

            @Override
            public void animationLoaded(AnimationView v) {
                calls.add("loaded");
                v.start();
            }
        });
        // 240 and 160 are half of the 480 and 320 given to the constructor.
        view.setCenter(240, 160);
        // At 0.1 per frame, the 100 frames below advance 10 units in all, and each expected list
        // assumes its animation completes within that.
        BaseView.setDeltaTime(0.1f);
        for (int frame = 0; frame < 100; frame++) {
            view.onAnimate();
        }
        return calls;
    }

    @Test
    public void reportsLoadedOneEventPerCoinThenComplete() {
        // play never sets these itself, so this call and initializeCoinAnimations must come before
        // the first play.
        BaseView.setContextAndScale(RuntimeEnvironment.getApplication(), 1f);
        AnimationView.initializeCoinAnimations();
        // List.equals compares elements in order across List.of and ArrayList, so an extra,
        // missing or reordered callback fails the assertion.
        assertEquals(List.of("loaded", "coin", "complete"), play(AnimationType.SINGLE_COIN));
        assertEquals(List.of("loaded", "coin", "coin", "complete"), play(AnimationType.PAIR_COINS));
        assertEquals(List.of("loaded", "coin", "coin", "coin", "complete"), play(AnimationType.TRIPLE_COINS));
    }
}
