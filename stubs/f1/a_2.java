// Stand-in for the crash-reporting kit's kit object, handed to b5.c_2.x; it holds nothing.
package f1;

public class a_2 {
}
