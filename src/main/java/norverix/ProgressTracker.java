/*
 * Tracks fractional progress through a fixed number of stages: count holds the finished stages,
 * and the current stage adds its own partial share.
 */
package norverix;

public class ProgressTracker {
   private int count;
   private float progress;
   private int period;

   public int getCount() {
      return count;
   }

   public float getProgress() {
      return progress;
   }

   public void increment() {
      count++;
   }

   public void advanceByRatio(int a, int b) {
      updateProgress(count, a / (float)b, 1);
   }

   public void updateProgress(int count, float inner, int outer) {
      // period is 0 until restart or begin runs, which would make the scale infinite. Example:
      // period 4, count 1, inner 0.5 and outer 1 give 0.25 + 0.125 = 0.375.
      float scale = 1f / period;
      progress = count * scale + scale * inner * outer;
   }

   public void advance(int a, int b, int outer) {
      updateProgress(count, a / (float)b, outer);
   }

   public void restart(int period) {
      this.period = period;
      progress = 0f;
      count = 0;
   }

   // The names SimulationBuilder uses: a run of stages, each advanced by a ratio of its items.
   public void begin(int stages) {
      restart(stages);
   }

   public void update(int done, int total) {
      advanceByRatio(done, total);
   }

   public void nextStage() {
      increment();
   }

   public int getStageCount() {
      return getCount();
   }
}
