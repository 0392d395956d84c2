package norverix;

/**
 * Two independent running averages of float samples, plus four time slots stored exactly as set.
 */
public class RunningAverage {

   private boolean ready = true;
   private float averageB = 0f;
   /**
    * Stays -1 until the first sample. After that it is the reciprocal, which is Infinity when the
    * average is 0.
    */
   private float inverseB = -1f;
   private float averageA = 0f;
   private float inverseA = -1f;
   private int countB = 0;
   private int countA = 0;

   private long timeA = 0;
   private long timeB = 0;
   private long timeC = 0;
   private long timeD = 0;

   // running average of the samples and its reciprocal; the weight stops growing after 100 samples
   public void addSampleA(float value) {
      // The first sample sets the average to that value. Once countA reaches 100, each new sample
      // weighs 1/101, so this becomes an exponential moving average.
      averageA = ((averageA * countA) + value) / (countA + 1);
      inverseA = 1f / averageA;
      if (countA < 100) {
         countA++;
      }
   }

   // running average of the samples and its reciprocal; the weight stops growing after 100 samples
   public void addSampleB(float value) {
      averageB = ((averageB * countB) + value) / (countB + 1);
      inverseB = 1f / averageB;
      if (countB < 100) {
         countB++;
      }
   }

   public float getInverseA() {
      return inverseA;
   }

   public long getTimeC() {
      return timeC;
   }

   public float getInverseB() {
      return inverseB;
   }

   public long getTimeB() {
      return timeB;
   }

   public long getTimeA() {
      return timeA;
   }

   public long getTimeD() {
      return timeD;
   }

   public boolean isReady() {
      return ready;
   }

   public void setTimeC(long value) {
      this.timeC = value;
   }

   public void setTimeB(long value) {
      this.timeB = value;
   }

   public void setTimeA(long value) {
      this.timeA = value;
   }

   public void setTimeD(long value) {
      this.timeD = value;
   }

   // The names the game loop uses: A averages the frame delta (device FPS), B the time between
   // logic ticks (world ticks per second); times A-D are the ones DebugInfoPanel shows.
   public boolean isTimerRunning() {
      return isReady();
   }

   public void advancePlayTime(float delta) {
      addSampleA(delta);
   }

   public void recordPlayTime(float seconds) {
      addSampleB(seconds);
   }

   public void recordTickTime(long millis) {
      setTimeA(millis);
   }

   public void recordLogicTime(long millis) {
      setTimeB(millis);
   }

   public void recordRenderTime(long millis) {
      setTimeC(millis);
   }

   public void addUpdateTime(long millis) {
      setTimeD(millis);
   }

   public float getSpeed() {
      return getInverseB();
   }
}
