package functions;

/** The step of a fold: the accumulated value and the next element give the new accumulated value. */
public interface FoldFunction {
    Object invoke(Object accumulated, Object element);
}
