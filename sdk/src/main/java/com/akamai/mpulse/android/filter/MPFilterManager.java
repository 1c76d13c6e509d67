/*
 * Turns server page-group configuration and caller-supplied URL filters into filter instances in
 * the inherited black list, white list and view-group lists. Each page group becomes an
 * MPPatternFilterGeneric. Its callback considers only network request beacons, matches their URL
 * against the compiled pattern and, on a match, sets a view group taken from a capture group or a
 * replacement template. Caller URL filters are wrapped so they receive the URL string rather than
 * the beacon. The static helpers turn glob-like text into regex source.
 */
package com.akamai.mpulse.android.filter;

import androidx.annotation.Keep;

import com.akamai.android.annotations.PublicApi;
import com.akamai.android.sdk.Logger;
import com.akamai.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.akamai.mpulse.core.beacons.MPBeacon;
import com.akamai.mpulse.core.config.MPConfigPageGroup;
import com.akamai.mpulse.core.config.MPConfigPageParams;
import com.akamai.mpulse.core.filter.MPFilter;
import com.akamai.mpulse.core.filter.MPFilterResult;
import com.akamai.mpulse.core.filter.MPulseFilterInstance;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android specific Filtering functionality
 * 
 */
@PublicApi
@Keep
public class MPFilterManager extends com.akamai.mpulse.core.filter.MPFilterManager {

	/*
	 * Logger tag
	 */
	private static final String LOG_TAG = "MPFilterManagerAndroid";

	/**
	 * A character class of regex metacharacters plus '/'. Each hit is captured as group 1 so the
	 * replacement can put a backslash before it; '*' is not in the class, so it survives for the
	 * glob step.
	 */
	private static final Pattern specialCharsPattern = Pattern.compile("([.+?\\^=!:${}\\(\\)|\\[\\]\\\\/\\\\])");
	private static final Pattern globPattern = Pattern.compile("([*])");
	/**
	 * The regex engine reads this as an escaped backslash followed by $1, so a literal backslash
	 * is inserted before the captured character and '.' becomes '\.'.
	 */
	private static final String specialCharReplace = "\\\\$1";
	/**
	 * Each '*' becomes a lazy run of any characters, so a*b turns into a.*?b.
	 */
	private static final String globReplace = ".*?";

	@PublicApi
	@Keep
	public MPFilterManager() {
		super();
	}

	/**
	 * PageGroups are generated in to White List, Black List filters and View
	 * Group Names
	 * 
	 * @param params Input parameters
	 */
	@Override
	@PublicApi
	@Keep
	public void consumePageParams(MPConfigPageParams params) {
		Logger.dd("AkaSdkLogger-mpulse", LOG_TAG+" Consuming MPConfigPageParams: " + params);
		List<MPConfigPageGroup> pageGroups = params.getPageGroups();

		/*
		 * Generate filters based on PageGroups payload from server
		 */
		if (params.getNetworkRequestFilterOptions() == MPConfigPageParams.NetworkRequestFilterOptions.ALL) {
			// ALL: every page group produces a view-group filter, and groups flagged to ignore are
			// also added to the black list, so they end up in both lists.
			for (MPConfigPageGroup pageGroup : pageGroups) {
				if (pageGroup.shouldIgnore()) {
					addPageGroupFilter(pageGroup, _blackListFilters);
				}
				addPageGroupFilter(pageGroup, _viewGroupNameFilters);
			}
		} else if (params.getNetworkRequestFilterOptions() == MPConfigPageParams.NetworkRequestFilterOptions.MATCH) {
			// MATCH: every page group becomes only a white-list filter, and no view-group names
			// are produced here.
			for (MPConfigPageGroup pageGroup : pageGroups) {
				addPageGroupFilter(pageGroup, _whiteListFilters);
			}
		} else if (params.getNetworkRequestFilterOptions() == MPConfigPageParams.NetworkRequestFilterOptions.NONE) {
			// NONE: no page groups are read. Instead one black-list filter is registered whose
			// callback matches every network request beacon and nothing else. Any other option
			// adds nothing.
			CallableFilterMatcher callable = new CallableFilterMatcher() {
				@Override
				public MPFilterResult call(MPBeacon beacon, MPPatternFilterGeneric filter) {
					MPFilterResult result = new MPFilterResult();
					/*
					 * If it is instance of MPApiNetworkRequestBeacon then setMatched
					 */
					if (beacon != null && beacon instanceof MPApiNetworkRequestBeacon) {
						result.setMatched(true);
						return result;
					}
					return result;
				}
			};
			// The empty pattern is compiled but never consulted by this callback, and the view
			// group is null, so only the beacon type decides the match.
			addBlackListFilter("No-MPApiNetworkRequestBeacon-Filter", new MPPatternFilterGeneric("No-MPApiNetworkRequestBeacon-Filter", "", null, callable), false);
		}

	}

	@PublicApi
	@Keep
	private void addPageGroupFilter(MPConfigPageGroup pageGroup, List<MPulseFilterInstance> filterInstances) {
		// The filter name joins type, index and page-group name; a Regexp group at index 2 named
		// Checkout gives Regexp_2-Checkout.
		String name = pageGroup.getType() + "_" + pageGroup.getIndex() + "-" + pageGroup.getName();
		MPFilter filter = null;
		Map<String, String> pageGroupParams = pageGroup.getPageGroupParameters();

		// Regexp and URLPattern are handled identically. Any type not listed here is skipped with
		// no filter and no log line.
		if (pageGroup.getType().equals("Regexp") || pageGroup.getType().equals("URLPattern")) {
			// parameter1 is raw regex source, not passed through pattern2RegEx, and parameter2 is
			// the view-group template. A null or invalid parameter1 makes Pattern.compile throw in
			// the MPPatternFilterGeneric constructor, and nothing here catches it.
			filter = buildRegexFilter(pageGroupParams.get("parameter1"), pageGroupParams.get("parameter2"));
			filterInstances.add(new MPulseFilterInstance(name, filter));
		} else if (pageGroup.getType().equals("URLSubstringEndOfText")) {
			filter = buildSubstringRegexEndOfTextFilter(pageGroupParams.get("parameter1"));
			filterInstances.add(new MPulseFilterInstance(name, filter));
		} else if (pageGroup.getType().equals("URLSubstringTrailingText")) {
			// parameter1 and parameter2 are the literal texts before and after the part that
			// becomes the view group.
			filter = buildSubstringRegexTrailingFilter(pageGroupParams.get("parameter1"), pageGroupParams.get("parameter2"));
			filterInstances.add(new MPulseFilterInstance(name, filter));
		}
	}

	/**
	 * Adds View Group Filter
	 * 
	 * @param name Filter name
	 * @param regex URL pattern in regular expression
	 * @param viewGroup View group name
	 */
	@PublicApi
	@Keep
	public void addViewGroupFilter(String name, String regex, String viewGroup) {
		// regex is raw regular-expression source, and viewGroup is the replacement template
		// applied to the matched URL.
		addViewGroupFilter(name, buildRegexFilter(regex, viewGroup));
	}

	/**
	 * Add View Group Filters
	 * 
	 * @param name Filter name
	 * @param filter Filter
	 */
	@PublicApi
	@Keep
	public void addViewGroupFilter(String name, MPFilter filter) {
		MPulseFilterInstance instance = new MPulseFilterInstance(name, filter);
		// Filters are appended, so the list keeps insertion order and repeated names are not
		// merged.
		_viewGroupNameFilters.add(instance);
	}

	/**
	 * Add Black List URL Filter
	 * 
	 * @param name Filter name
	 * @param filter Filter
	 */
	@PublicApi
	@Keep
	public void addBlackListURLFilter(String name, MPUrlFilter filter) {
		addUrlFilter(name, filter, _blackListFilters);
	}

	/**
	 * Add White List URL Filter
	 * 
	 * @param name Filter name
	 * @param filter Filter
	 */
	@PublicApi
	@Keep
	public void addWhiteListURLFilter(String name, MPUrlFilter filter) {
		addUrlFilter(name, filter, _whiteListFilters);
	}

	@PublicApi
	@Keep
	private void addUrlFilter(String name, MPUrlFilter urlFilter, List<MPulseFilterInstance> filterList) {
		// Adapts an MPUrlFilter to the beacon-based MPFilter contract by pulling the URL out of
		// network request beacons; other beacon types never match.
		MPWrappingFilter wrappingFilter = new MPWrappingFilter() {
			MPUrlFilter _filter;
			// Shadows the outer LOG_TAG so failures of wrapped filters are logged under their own
			// tag.
			String LOG_TAG = "MPUrlWrappingFilter";

			@Override
			public MPFilterResult match(MPBeacon beacon) {
				MPFilterResult result = new MPFilterResult();
				if (beacon != null && beacon instanceof MPApiNetworkRequestBeacon) {
					try {
						MPApiNetworkRequestBeacon apiBeacon = (MPApiNetworkRequestBeacon) beacon;
						String url = apiBeacon.getUrl();
						return _filter.match(url);
					} catch (Exception e) {
						// Any exception from the URL filter, including one from an unset wrapped
						// filter, is logged and reported as no match instead of propagating.
						Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Running wrapped filter failed, returning false for match...", e);
						return result;
					}

				}
				return result;
			}

			@Override
			public void setFilter(MPUrlFilter urlFilter) {
				this._filter = urlFilter;
			}

			@Override
			public void setFilters(MPFilter[] filter) {
				// Not implemented
			}

		};
		// The wrapped filter is set before the instance is listed, because match reads _filter on
		// every call.
		wrappingFilter.setFilter(urlFilter);
		filterList.add(new MPulseFilterInstance(name, wrappingFilter));
	}

	/*
	 * Builds Filter for endOfPatternText
	 */
	private MPPatternFilter buildSubstringRegexEndOfTextFilter(String endOfPatternText) {
		CallableFilterMatcher callable = new CallableFilterMatcher() {

			/**
			 * @param beacon         beacon
			 * @param substringRegexPatternFilter Interface PatternFilter
			 * @return the filter result, matched with the trailing text as view group when the URL matches
			 */
			@Override
			public MPFilterResult call(MPBeacon beacon, MPPatternFilterGeneric substringRegexPatternFilter) {
				MPFilterResult result = new MPFilterResult();
				if (beacon != null && beacon instanceof MPApiNetworkRequestBeacon) {
					MPApiNetworkRequestBeacon apiBeacon = (MPApiNetworkRequestBeacon) beacon;
					try {
						String url = apiBeacon.getUrl();

						Matcher matches = substringRegexPatternFilter.getPattern().matcher(url);

						// The find() result is not used; matches() re-runs over the whole URL, and
						// its outcome and groups decide the result.
						matches.find();

						if (!matches.matches()) {
							return result;
						}

						result.setMatched(true);

						if (matches.groupCount() > 0) {
							// Group 1 is the (.*) appended when this filter was built, so it holds
							// everything after the leading text.
							result.setViewGroup(matches.group(1));
						}
						return result;
					} catch (Exception e) {
						// A null URL or any other failure is logged and leaves the result
						// unmatched.
						Logger.e("AkaSdkLogger-mpulse", "SubstringRegexEndOfTextFilter An error occured during matching filter. - " + e.getMessage());
						return result;
					}

				}
				return result;
			}
		};
		String regExEscapedPattern = pattern2RegExSpecialCharsOnly(endOfPatternText);

		// The text /api/ gives ^\/api\/(.*)$, so /api/users/7 matches with view group users/7.
		// /v2/api/x does not match, because the text must start the URL.
		return new MPPatternFilterGeneric("SubstringRegexEndOfTextFilter", "^" + regExEscapedPattern + "(.*)$", null, callable);
	}

	/*
	 * Builds Trailing Filter for startPatternText and endPatternText
	 */
	private MPPatternFilter buildSubstringRegexTrailingFilter(String startPatternText, String endPatternText) {
		// The texts /v1/ and .json give ^\/v1\/(.*)\.json$, so /v1/items.json matches with view
		// group items. The greedy group takes as much as it can before the final end text.
		String regEx = "^" + pattern2RegExSpecialCharsOnly(startPatternText) + "(.*)" + pattern2RegExSpecialCharsOnly(endPatternText) + "$";

		CallableFilterMatcher callable = new CallableFilterMatcher() {

			/**
			 * 
			 * @param beacon beacon
			 * @param substringRegexPatternFilter patternFilter
			 * @return the filter result, matched with the text between both patterns as view group when the URL matches
			 */
			@Override
			public MPFilterResult call(MPBeacon beacon, MPPatternFilterGeneric substringRegexPatternFilter) {
				MPFilterResult result = new MPFilterResult();
				// This callback has no try block, so an exception while matching reaches the
				// caller of match.
				if (beacon != null && beacon instanceof MPApiNetworkRequestBeacon) {
					MPApiNetworkRequestBeacon apiBeacon = (MPApiNetworkRequestBeacon) beacon;
					String url = apiBeacon.getUrl();

					Matcher matches = substringRegexPatternFilter.getPattern().matcher(url);

					matches.find();

					if (matches.matches()) {
						result.setMatched(true);
						if (matches.groupCount() > 0) {
							result.setViewGroup(matches.group(1));
						}
						return result;
					}
				}
				return result;
			}
		};

		return new MPPatternFilterGeneric("SubstringRegexTrailingFilter", regEx, null, callable);
	}

	/*
	 * builds regex filter
	 */
	private MPFilter buildRegexFilter(String pattern, String viewGroupPattern) {

		CallableFilterMatcher callable = new CallableFilterMatcher() {

			/**
			 * 
			 * @param beacon beacon
			 * @param patternFilter MPPatternFilterGeneric
			 * @return the filter result, matched with the derived view group when the regular expression matches
			 */
			@Override
			public MPFilterResult call(MPBeacon beacon, MPPatternFilterGeneric patternFilter) {
				MPFilterResult result = new MPFilterResult();
				if (beacon != null && beacon instanceof MPApiNetworkRequestBeacon) {
					MPApiNetworkRequestBeacon apiBeacon = (MPApiNetworkRequestBeacon) beacon;
					String url = apiBeacon.getUrl();

					Matcher matches = patternFilter.getPattern().matcher(url);

					matches.find();
					if (matches.matches()) {
						result.setMatched(true);
						if (matches.groupCount() > 0) {
							// replaceAll resets the matcher and replaces each match with the
							// view-group template, expanding $n references; with an anchored
							// pattern the whole URL is the one match. For example, pattern
							// ^/api/(\w+)$ with template API $1 turns /api/users into API users.
							// A pattern without groups gives the template as it is.
							result.setViewGroup(matches.replaceAll(patternFilter.getViewGroup()));
						} else {
							result.setViewGroup(patternFilter.getViewGroup());
						}
					}
				}
				return result;
			}
		};

		// The view-group template is stored as the filter's view group, and the callback reads it
		// back through getViewGroup.
		return new MPPatternFilterGeneric("RegExFilter", pattern, viewGroupPattern, callable);
	}

	/**
	 * Create a regular expression from an arbitrary string pattern.
	 * 
	 * Regular expression special characters in the pattern are escaped so they
	 * are taken literally, '*' is turned into a lazy wildcard, and the result is
	 * anchored with '^' and '$'.
	 * 
	 * @param pattern A pattern value
	 * @return the RegEx string
	 */
	@PublicApi
	@Keep
	public static String pattern2RegEx(String pattern) {
		try {
			// Escaping runs before glob expansion; in the other order, the '.' and '?' of each
			// inserted wildcard would be escaped too.
			pattern = specialCharsPattern.matcher(pattern).replaceAll(specialCharReplace);
			pattern = globPattern.matcher(pattern).replaceAll(globReplace);
		} catch (Exception e) {
			Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Converting Pattern to a RegEx failed for pattern: " + pattern);
			// A failure, such as a null pattern, is logged, and the pattern is returned unanchored
			// as it stood when the step failed.
			return pattern;
		}

		String encodedPattern = "^" + pattern + "$";

		try {
			// Compiling only checks the result: a failure is logged at debug level and the string
			// is still returned.
			Pattern.compile(encodedPattern);
		} catch (Exception e) {
			Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Failed to instantiate Regular Expression Instance based on pattern '" + encodedPattern + "' passed in:" + e.getMessage());
		}

		return encodedPattern;
	}

	/**
	 * Escape any RegEx special characters only in the pattern for substring matching
	 *
	 * @param pattern A pattern value representing the endOfPatternText
	 * @return the preprocessed pattern
	 */
	@PublicApi
	@Keep
	public static String pattern2RegExSpecialCharsOnly(String pattern) {
		try {
			// Uses the same two steps as pattern2RegEx but adds no anchors, so the result can sit
			// inside a larger expression such as the substring filters' patterns.
			pattern = specialCharsPattern.matcher(pattern).replaceAll(specialCharReplace);
			pattern = globPattern.matcher(pattern).replaceAll(globReplace);
		} catch (Exception e) {
			Logger.e("AkaSdkLogger-mpulse", LOG_TAG + " Converting Pattern to a RegEx failed for pattern: " + pattern);
			return pattern;
		}

		try {
			// The fragment is test-compiled on its own; a failure is only logged and the fragment
			// is still returned.
			Pattern.compile(pattern);
		} catch (Exception e) {
			Logger.dd("AkaSdkLogger-mpulse", LOG_TAG + " Failed to instantiate Regular Expression Instance based on pattern '" + pattern + "' passed in:" + e.getMessage());
		}

		return pattern;
	}

}
