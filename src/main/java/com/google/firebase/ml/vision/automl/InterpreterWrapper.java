/*
 * Passes inference runs, tensor lookups and closing through to one TensorFlow Lite Interpreter, so
 * callers can hold it as a Closeable.
 */
package com.google.firebase.ml.vision.automl;

import java.io.Closeable;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.Tensor;

/**
 * A wrapper around the Tensorflow Lite {@link Interpreter}.
 */
final class InterpreterWrapper implements Closeable {
  private final Interpreter interpreter;

  InterpreterWrapper(Interpreter interpreter) {
    this.interpreter = interpreter;
  }

  /**
   * The interpreter writes its results into the given output object, so that object must be
   * allocated to fit the model's output.
   */
  final void run(Object input, Object output) {
    interpreter.run(input, output);
  }

  final Tensor getInputTensor(int index) {
    return interpreter.getInputTensor(index);
  }

  final Tensor getOutputTensor(int index) {
    return interpreter.getOutputTensor(index);
  }

  /**
   * This closes the wrapped interpreter.
   */
  @Override
  public final void close() {
    interpreter.close();
  }
}
