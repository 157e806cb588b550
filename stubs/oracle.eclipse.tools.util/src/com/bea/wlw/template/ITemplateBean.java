/* Stand-in for the maker's template engine (com.bea.wlw.template), written for this project's build: only the members the project calls. */
package com.bea.wlw.template;

/**
 * A bean handed to a template as part of its context.
 */
public interface ITemplateBean
{
}
