package math;

/**
 * Real roots of a t^2 + b t + c = 0; with a = 0 the linear equation is solved.
 */
public final class QuadraticSolver {
    private float a;
    private float b;
    private float c;
    private float[] roots;

    public QuadraticSolver(float a, float b, float c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public final void solve() {
        if (a == 0.0f) {
            roots = b == 0.0f ? new float[0] : new float[]{-c / b};
            return;
        }
        float discriminant = b * b - 4.0f * a * c;
        if (discriminant < 0.0f) {
            roots = new float[0];
        } else if (discriminant == 0.0f) {
            roots = new float[]{-b / (2.0f * a)};
        } else {
            float root = MathUtil.sqrt(discriminant);
            roots = new float[]{(-b - root) / (2.0f * a), (-b + root) / (2.0f * a)};
        }
    }

    /**
     * Null before solve; empty when there is no real root.
     */
    public final float[] getRoots() {
        return roots;
    }
}
