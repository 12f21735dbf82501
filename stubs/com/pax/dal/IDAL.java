// Stand-in for the terminal's device access layer: gives its printer.
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter();
}
