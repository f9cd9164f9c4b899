<html>
<body>
<h2>${applicationMessage}</h2>
<p>Application: ${applicationName}<br>
Environment: ${environmentName!}<br>
Host: ${hostName!} (${hostIp!})</p>
${templateBodyContent}
</body>
</html>
