/*
 * Stand-in for libVLC's org.videolan.libvlc.util.VLCUtil: the machine description WNPlayer reads (its processors).
 */
package org.videolan.libvlc.util;

public class VLCUtil {

    public static class MachineSpecs {
        public int processors;
    }

    public static MachineSpecs getMachineSpecs() {
        MachineSpecs specs = new MachineSpecs();
        specs.processors = Runtime.getRuntime().availableProcessors();
        return specs;
    }
}
