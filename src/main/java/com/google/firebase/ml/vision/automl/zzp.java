package com.google.firebase.ml.vision.automl;

import java.io.Closeable;

import org.tensorflow.lite.Interpreter;

/**
 * A wrapper around the Tensorflow Lite {@link Interpreter}.
 */
final class zzp implements Closeable {
  private final Interpreter zzbri;

  zzp(Interpreter interpreter) {
    this.zzbri = interpreter;
  }

  /**
   * Runs inference in place; output must match the model's output tensor shape and type.
   */
  final void run(Object input, Object output) {
    zzbri.run(input, output);
  }

  final zzo zzby(int index) {
    return new zzo(zzbri.getInputTensor(index));
  }

  final zzo zzbz(int index) {
    return new zzo(zzbri.getOutputTensor(index));
  }

  @Override
  public final void close() {
    // Frees the interpreter's native resources, so do not call run afterwards.
    zzbri.close();
  }
}
