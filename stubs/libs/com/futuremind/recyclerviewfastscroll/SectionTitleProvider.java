// Stand-in for recyclerviewfastscroll's section-title interface.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
