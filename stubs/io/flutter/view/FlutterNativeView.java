// Stand-in for the Flutter embedding (not served): a type only; view-destroy listeners receive null.
package io.flutter.view;

public class FlutterNativeView {
}
