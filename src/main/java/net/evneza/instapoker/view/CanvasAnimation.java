/*
 * Base of all view animations. progress advances from 0 to 1 by each time step divided by
 * duration, and a subclass's animationFunction applies it. next is the animation that replaces
 * this one once it finishes.
 */
package net.evneza.instapoker.view;

import net.evneza.instapoker.DataSources.SettingsDataSource;

public abstract class CanvasAnimation {
    public float progress;
    public float duration;
    public CanvasAnimation next;

    public CanvasAnimation(float time, CanvasAnimation next){
        // Fast animation mode halves every duration
        if(SettingsDataSource.getFastAnimation()) {
            time *= 0.5f;
        }
        duration = time;
        this.next = next;
        // Zero time finishes on the first step, and duration 1 avoids dividing by zero.
        if(time == 0){
            progress = 1;
            duration = 1;
        } else {
            progress = 0;
        }
    }

    public boolean doAnimation(float dt){
        // Example: with duration 0.5 and dt 0.2, progress goes 0.4, then 0.8, then is capped at 1.
        progress = Math.min(progress + dt/duration, 1);
        // Done only when progress is 1 and animationFunction also returns true.
        return animationFunction() && progress == 1;
    }

    public abstract boolean animationFunction();
}
