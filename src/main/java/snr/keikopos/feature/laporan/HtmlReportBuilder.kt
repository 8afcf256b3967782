/*
 * Builds a complete HTML report page as one string: a styled paper sheet holding a company or
 * title header, an optional subtitle and the caller's table markup. When interactive is set, an
 * embedded script runs after the page loads and adds a search box, paging of 100 body rows at a
 * time across all tables, a CSV download and click-to-sort headers. Paging, search and sorting
 * hide rows through inline display styles. Each of them also hides a table's captions, group div
 * and head when that table has no visible rows. Print styles and print handlers show every row and
 * leave out the controls.
 */
package snr.keikopos.feature.laporan

fun buildReportHtml(
    title: String,
    subtitle: String = "",
    tableHtml: String,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = "",
    interactive: Boolean = false
): String {
    // A non-blank company name puts the title and subtitle inside the company header; otherwise
    // the title becomes the heading and the subtitle is written below it only when it is not
    // blank.
    val hasCompany = companyName.isNotBlank()
    val sb = StringBuilder()

    sb.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/>\n")
    sb.append("<style>\n")
    // Pages are Legal size in portrait, and the 216mm paper width below matches the width of a
    // Legal sheet.
    sb.append("@page{size:Legal portrait;margin:5mm;}\n")
    sb.append("*{box-sizing:border-box;}\n")
    sb.append("body{font-family:'Segoe UI',Arial,sans-serif;font-size:9pt;margin:0;padding:0;color:#222;}\n")
    sb.append(".paper{background:white;max-width:100%;width:216mm;margin:4px auto;padding:2mm 4mm;box-shadow:0 2px 12px rgba(0,0,0,0.15);border-radius:2px;}\n")
    // Every paper after the first starts a new printed page.
    sb.append(".paper+.paper{page-break-before:always;margin-top:24px;}\n")
    sb.append(".header{text-align:center;margin-bottom:4px;padding-bottom:2px;border-bottom:2px solid #1a237e;}\n")
    sb.append(".header h1{font-size:14pt;font-weight:bold;margin:0;color:#1a237e;}\n")
    sb.append(".header .info{font-size:8pt;color:#555;margin-top:2px;}\n")
    sb.append(".title{font-size:12pt;font-weight:bold;margin:0;color:#1a237e;}\n")
    sb.append(".subtitle{font-size:8pt;color:#777;text-align:center;margin-bottom:3px;}\n")
    sb.append("table{width:100%;border-collapse:collapse;margin-bottom:2px;}\n")
    sb.append("th,td{border:1px solid #bbb;padding:1px 2px;text-align:left;word-wrap:break-word;}\n")
    sb.append("th{background:#e8eaf6;font-size:8pt;padding:2px 3px;font-weight:bold;color:#1a237e;text-align:center;vertical-align:middle;}\n")
    sb.append("td{font-size:8pt;padding:1.5px 3px;}\n")
    sb.append("tr:nth-child(even){background:#f9f9f9;}\n")
    sb.append(".total-row td{font-weight:bold;background:#e8eaf6;color:#1a237e;}\n")
    sb.append(".right{text-align:right;}\n")
    sb.append(".center{text-align:center;}\n")
    // In print, the !important table-row rule outranks the inline display:none set by paging or
    // search, so hidden rows still print.
    sb.append("@media print{body{background:white;padding:0;}.paper{box-shadow:none;border-radius:0;margin:0;padding:6mm 8mm;width:auto;min-height:auto;}.paper+.paper{page-break-before:always;margin-top:0;}tbody tr{display:table-row!important;}}\n")
    // The ctrl class marks the injected search box, pager bar and CSV button, which are never
    // shown in print.
    sb.append(".ctrl{display:block;}@media print{.ctrl{display:none!important;}}\n")
    sb.append("</style></head>\n<body style=\"background:#e0e0e0;\">")

    if (hasCompany) {
        sb.append("<div class=\"paper\">")
        sb.append("<div class=\"header\"><h1>${escHtml(companyName)}</h1>")
        if (companyAddress.isNotBlank()) sb.append("<div class=\"info\">${escHtml(companyAddress)}</div>")
        if (companyPhone.isNotBlank()) sb.append("<div class=\"info\">Telp: ${escHtml(companyPhone)}</div>")
        sb.append("<div class=\"title\" style=\"margin-top:4px;\">${escHtml(title)}</div>")
        sb.append("<div class=\"subtitle\">${escHtml(subtitle)}</div>")
        sb.append("</div>")
    } else {
        sb.append("<div class=\"paper\"><div class=\"header\"><h1>${escHtml(title)}</h1></div>")
    }

    if (subtitle.isNotBlank() && !hasCompany) sb.append("<p class=\"subtitle\">${escHtml(subtitle)}</p>")

    // The table markup is inserted without escaping, so it must already be HTML; the script works
    // on the tbody rows, th cells and thead it contains.
    sb.append(tableHtml)
    sb.append("</div>")

    if (interactive) {
        sb.append("\n<script>\n")
        sb.append("document.addEventListener('DOMContentLoaded',function(){\n")
        sb.append("var T=document.querySelectorAll('table');\n")
        sb.append("T.forEach(function(t){t.dataset.rows=Array.from(t.querySelectorAll('tbody tr')).length});\n")
        sb.append("var B=document.createElement('div');B.className='ctrl';B.dataset.nc='1';B.style.marginBottom='8px';\n")
        sb.append("var S=document.createElement('input');S.type='text';S.placeholder='Cari...';\n")
        sb.append("S.style.cssText='width:100%;padding:4px 8px;font-size:10pt;box-sizing:border-box;border:1px solid #bbb;border-radius:4px;';\n")
        sb.append("B.appendChild(S);\n")
        sb.append("var P=document.createElement('div');P.className='ctrl';P.dataset.nc='1';P.style.cssText='text-align:center;margin:8px 0;font-size:9pt;';\n")
        // R is the page size in rows, counted over all tables together, and G is the one-based
        // current page.
        sb.append("var R=100, G=1;\n")
        sb.append("function F(){var A=[];T.forEach(function(t){Array.from(t.querySelectorAll('tbody tr')).forEach(function(r){A.push(r);});});return A;}\n")
        // U clamps G to the last page and shows only the rows whose index falls on it: with 250
        // rows M is 3, and page 3 shows indexes 200 to 249; with no rows M and G both become 0.
        sb.append("function U(){var A=F(),L=A.length,M=Math.ceil(L/R);G=Math.min(G,M);\n")
        sb.append("console.log('PAGE: L='+L+' R='+R+' M='+M+' G='+G);\n")
        sb.append("A.forEach(function(r,i){r.style.display=Math.floor(i/R)+1==G?'':'none';});\n")
        sb.append("T.forEach(function(t){var vr=Array.from(t.querySelectorAll('tbody tr')).some(function(r){return r.style.display!='none';});\n")
        // A table with no visible row also hides the preceding div whose text starts with JENIS,
        // the div before that if it starts with TIPE, a parent div that has an inline top margin,
        // and the table's head.
        sb.append("var cap=t.previousElementSibling;if(cap&&cap.tagName=='DIV'&&cap.textContent.match(/^JENIS/))cap.style.display=vr?'':'none';var tipe=cap&&cap.previousElementSibling;if(tipe&&tipe.tagName=='DIV'&&tipe.textContent.match(/^TIPE/))tipe.style.display=vr?'':'none';\n")
        sb.append("var grp=t.parentNode;if(grp&&grp.tagName=='DIV'&&grp.style.marginTop)grp.style.display=vr?'':'none';\n")
        sb.append("var th=t.querySelector('thead');if(th)th.style.display=vr?'':'none';});\n")
        // The pager is rebuilt on every call and shown only when there are more rows than fit on
        // one page; its buttons and number box change G and then call U again.
        sb.append("P.innerHTML='';if(L>R){var I=document.createElement('span');I.textContent='Hal '+G+'/'+M+' ('+L+') ';P.appendChild(I);\n")
        sb.append("var Lb=document.createElement('button');Lb.textContent='<';Lb.onclick=function(){if(G>1){G--;U();}};Lb.style.margin='2px';P.appendChild(Lb);\n")
        sb.append("var Rb=document.createElement('button');Rb.textContent='>';Rb.onclick=function(){if(G<M){G++;U();}};Rb.style.margin='2px';P.appendChild(Rb);\n")
        sb.append("var Ni=document.createElement('input');Ni.type='number';Ni.min=1;Ni.max=M;Ni.value=G;\n")
        sb.append("Ni.style.cssText='width:40px;font-size:9pt;text-align:center;';Ni.onchange=function(){var V=parseInt(Ni.value);if(V>=1&&V<=M){G=V;U();}};P.appendChild(Ni);\n")
        sb.append("P.style.display='block';}else{P.style.display='none';}}\n")
        // A non-empty query shows every row that has a cell containing it, case-insensitively and
        // without paging, and the pager area shows the match count instead; clearing the query
        // hands control back to U.
        sb.append("S.addEventListener('input',function(){var Q=S.value.toLowerCase();var A=F(),V=0;\n")
        sb.append("A.forEach(function(r){var m=Q==''||Array.from(r.cells).some(function(c){return c.textContent.toLowerCase().includes(Q);});\n")
        sb.append("r.style.display=m?'':'none';if(m)V++;});\n")
        sb.append("T.forEach(function(t){var vr=Array.from(t.querySelectorAll('tbody tr')).some(function(r){return r.style.display!='none';});\n")
        sb.append("var cap=t.previousElementSibling;if(cap&&cap.tagName=='DIV'&&cap.textContent.match(/^JENIS/))cap.style.display=vr?'':'none';var tipe=cap&&cap.previousElementSibling;if(tipe&&tipe.tagName=='DIV'&&tipe.textContent.match(/^TIPE/))tipe.style.display=vr?'':'none';\n")
        sb.append("var grp=t.parentNode;if(grp&&grp.tagName=='DIV'&&grp.style.marginTop)grp.style.display=vr?'':'none';\n")
        sb.append("var th=t.querySelector('thead');if(th)th.style.display=vr?'':'none';});\n")
        sb.append("if(Q==''){U();}else{P.innerHTML=''+V+' baris';}});\n")
        sb.append("var E=document.createElement('button');E.className='ctrl';E.textContent='CSV';E.style.cssText='margin-top:8px;padding:4px 12px;font-size:9pt;cursor:pointer;';\n")
        // Row 0 of the grid takes header texts by column index from each table in turn, with sort
        // markers removed; body rows of all tables follow in order, including rows hidden by
        // search or paging.
        sb.append("E.onclick=function(){var D=[],RI=1;T.forEach(function(t){Array.from(t.querySelectorAll('th')).forEach(function(th,i){if(!D[0])D[0]=[];D[0][i]=th.textContent.replace(/ [\\^v]\$/,'').trim();});\n")
        sb.append("t.querySelectorAll('tbody tr').forEach(function(tr){Array.from(tr.cells).forEach(function(td,i){if(!D[RI])D[RI]=[];D[RI][i]=td.textContent.trim();});RI++;});});\n")
        // The BOM marks the file as UTF-8 and the sep=; line names the semicolon delimiter for
        // spreadsheet programs. Cells after the first that hold only digits, dots and commas lose
        // their dots and get their first comma turned into a point, so 1.234,50 becomes 1234.50.
        // Every value is quoted, with inner quotes doubled.
        sb.append("var BOM=String.fromCharCode(0xFEFF);var C=BOM+'sep=;'+String.fromCharCode(10)+D.map(function(r){return r.map(function(v,i){var x=v.trim();if(i>0&&x&&/^[0-9.,]+\$/.test(x)){x=x.replace(/\\./g,'');x=x.replace(',','.');}return '\"'+x.replace(/\"/g,'\"\"')+'\"';}).join(';');}).join(String.fromCharCode(10));\n")
        sb.append("var BLOB=new Blob([C],{type:'text/csv;charset=utf-8'});var A=document.createElement('a');\n")
        sb.append("A.href=URL.createObjectURL(BLOB);A.download='Laporan.csv';A.click();};\n")
        // The search box goes after the first subtitle in the first paper, else before that
        // paper's first table, else at its end; any error while inserting falls back to appending
        // it.
        sb.append("var PAP=document.querySelector('.paper');if(PAP){try{var SUB=PAP.querySelector('.subtitle');if(SUB){SUB.parentNode.insertBefore(B,SUB.nextSibling);}else{var FT=PAP.querySelector('table');if(FT)PAP.insertBefore(B,FT);else PAP.appendChild(B);}}catch(e){PAP.appendChild(B);}\n")
        // The pager and the CSV button share one bar, placed right after the first paper.
        sb.append("var PAP2=document.querySelector('.paper');if(PAP2){var WR=document.createElement('div');WR.className='ctrl';WR.style.cssText='max-width:216mm;margin:4px auto;background:#f0f0f0;border:1px solid #ddd;border-radius:4px;padding:4px 8px;display:flex;align-items:center;justify-content:space-between;';\n")
        sb.append("WR.appendChild(P);WR.appendChild(E);PAP2.parentNode.insertBefore(WR,PAP2.nextSibling);}}\n")
        sb.append("U();\n")
        // All rows, with the captions, wrapping divs and heads of their tables, are unhidden before
        // printing so the printout covers the whole report, whatever the current page or search.
        // After printing, the search runs again, which restores the search filter or the current page.
        sb.append("window.onbeforeprint=function(){Array.from(document.querySelectorAll('table')).forEach(function(t){\n")
        sb.append("Array.from(t.querySelectorAll('tbody tr')).forEach(function(r){r.style.display='';});\n")
        sb.append("var cap=t.previousElementSibling;if(cap&&cap.tagName=='DIV'&&cap.textContent.match(/^JENIS/))cap.style.display='';var tipe=cap&&cap.previousElementSibling;if(tipe&&tipe.tagName=='DIV'&&tipe.textContent.match(/^TIPE/))tipe.style.display='';\n")
        sb.append("var grp=t.parentNode;if(grp&&grp.tagName=='DIV'&&grp.style.marginTop)grp.style.display='';\n")
        sb.append("var th=t.querySelector('thead');if(th)th.style.display='';});};\n")
        sb.append("window.onafterprint=function(){S.dispatchEvent(new Event('input'));};\n")
        // Clicking a head sorts only the body rows of that head's own table, by that column,
        // alternating between ascending and descending.
        sb.append("document.querySelectorAll('th').forEach(function(th,i){th.style.cursor='pointer';th.title='Urutkan';\n")
        sb.append("th.addEventListener('click',function(){\n")
        sb.append("var TB=th.closest('table').querySelector('tbody'),RA=Array.from(TB.querySelectorAll('tr'));\n")
        // Only the clicked head keeps a sort state, so switching columns always starts ascending;
        // its ' ^' or ' v' marker is swapped rather than stacked.
        sb.append("var ASC=th.dataset.sort!='asc';th.dataset.sort=ASC?'asc':'desc';\n")
        sb.append("document.querySelectorAll('th').forEach(function(h){if(h!=th)delete h.dataset.sort;});\n")
        sb.append("var ICON=ASC?' ^':' v';th.textContent=th.textContent.replace(/ [\\^v]\$/,'')+ICON;\n")
        sb.append("RA.sort(function(a,b){var VA=a.cells[th.cellIndex].textContent.trim(),VB=b.cells[th.cellIndex].textContent.trim();\n")
        // Dots, commas and a trailing % are removed before parsing, so "1.234" compares as 1234. If
        // either value is then not wholly a number, the sort falls back to localeCompare on the raw text.
        sb.append("var NA=Number(VA.replace(/[.,]|%\$/g,'')||NaN),NB=Number(VB.replace(/[.,]|%\$/g,'')||NaN);\n")
        sb.append("if(!isNaN(NA)&&!isNaN(NB))return ASC?NA-NB:NB-NA;return ASC?VA.localeCompare(VB):VB.localeCompare(VA);});\n")
        // Appending moves each existing row to the end in sorted order, and U then reapplies
        // paging to the new order.
        sb.append("RA.forEach(function(r){TB.appendChild(r);});U();});});\n")
        sb.append("});\n</script>")
    }

    sb.append("</body></html>")

    return sb.toString()
}

/**
 * The ampersand is replaced first so the entities added by the later replacements are not escaped
 * a second time; for example, a<b becomes a&lt;b.
 */
fun escHtml(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
