/*
 * Runnable whose run call ends the whole JVM process with status zero.
 */
package com.zenbevio.exit;

final class VClosure implements Runnable {
    @Override
    public void run() {

        System.exit(0);
    }
}
