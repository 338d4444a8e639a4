/*
 * Stand-in for HighlightPro's HighlightParameter (com.github.hyy920109:GuidePro, not served):
 * what to leave uncovered by the mask; the builder the screens call sets nothing, so the whole
 * screen is dimmed.
 */
package com.hyy.highlightpro.parameter

class HighlightParameter private constructor() {
    class Builder {
        fun build(): HighlightParameter = HighlightParameter()
    }
}
