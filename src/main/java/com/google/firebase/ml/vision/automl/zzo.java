package com.google.firebase.ml.vision.automl;

import org.tensorflow.lite.Tensor;

/**
 * One of the interpreter's input or output tensors, as {@link zzp} hands it out.
 */
final class zzo {
    private final Tensor zzbrj;

    zzo(Tensor tensor) {
        this.zzbrj = tensor;
    }
}
