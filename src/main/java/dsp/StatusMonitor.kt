/*
 * Rates the signal quality of eight channels held in shared companion arrays on its own thread.
 * Once sampleCount reaches 500, each channel outside its reset countdown is scored by how many
 * samples stray from their neighbours' mean, a tag of 0, 1 or 2 is written, and sampleCount is
 * reset.
 */
package dsp

class StatusMonitor : Runnable {
    var running = false

    fun start2() {

        running = true
        val thr = Thread(this)
        thr.start()
    }
    override fun run() {
        while (running) {
            // The loop spins without sleeping until 500 samples are counted.
            if(sampleCount <500)
                continue
            for(i in 0..7) {
                // A channel whose countdown is zero or more is tagged good and not scored.
                if(EcgProcessor.resetCountdown[i] >= 0) {
                    tags[i] = 0
                    continue
                }
                var bad=0
                var poor=0
                var k=0
                // k stops at 497 so k+2 reaches 499, covering only the first 500 of the 1000
                // slots.
                while(k<498) {
                    // deviation of each sample from the mean of its two neighbours
                    val avg = (samples[i][k]+samples[i][k+2])/2.0
                    if( Math.abs(samples[i][k+1] - avg ) > 0.04 ) bad++
                    else if( Math.abs(samples[i][k+1] - avg ) > 0.025 ) poor++
                    k++
                }
                // More than 100 of the 498 deviations above 0.04 give 2; otherwise more than 100
                // above 0.025 give 1.
                if( bad > 100 ) tags[i]=2
                else if( poor > 100 ) tags[i]=1
                else tags[i]=0
            }
            sampleCount=0
        }
    }

    companion object {
        val labels= arrayOf("I", "II", "V1","V2","V3","V4","V5","V6")

        @JvmField
        val samples= Array(8){DoubleArray(1000)}
        @JvmField
        @Volatile
        var sampleCount=0

        @JvmField
        val tags= IntArray(8)  // 0=good, 1=poor, 2=bad
    }
}
