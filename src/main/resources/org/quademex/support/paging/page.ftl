<#-- The pager FreeMarkerPageDecorator renders by default: first, previous, next and last links, and the counts. -->
<p align="right">
<#if page.firstPage>First Previous<#else><a href="${pageParameter(1, page.pageSize?c)?html}">First</a> <a href="${pageParameter((page.pageNo - 1)?c, page.pageSize?c)?html}">Previous</a></#if>
<#if page.lastPage>Next Last<#else><a href="${pageParameter((page.pageNo + 1)?c, page.pageSize?c)?html}">Next</a> <a href="${pageParameter(page.pageCount?c, page.pageSize?c)?html}">Last</a></#if>
Page ${page.pageNo} of ${page.pageCount}, ${page.resultCount} records
</p>
