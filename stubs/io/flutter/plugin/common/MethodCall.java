// Stand-in for the Flutter engine's v1 embedding (no registry here serves it): a call from the Dart side.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    private final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }
}
